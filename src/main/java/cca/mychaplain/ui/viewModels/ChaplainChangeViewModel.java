/*
 * Holds the two codes from the chaplain change form and turns them into a request body keyed
 * "chaplainCode" and "companyCode".
 */
package cca.mychaplain.ui.viewModels;

import java.util.HashMap;
import java.util.Map;

/**
 * The chaplain and company codes typed in activity_chaplain_change.
 */
public class ChaplainChangeViewModel {
    private String chaplainCode;
    private String companyCode;

    public String getChaplainCode() { return chaplainCode; }
    public void setChaplainCode(String chaplainCode) { this.chaplainCode = chaplainCode; }

    public String getCompanyCode() { return companyCode; }
    public void setCompanyCode(String companyCode) { this.companyCode = companyCode; }

    /**
     * A new map is built on each call. A code that was never set goes in as a null value rather
     * than being left out, since HashMap accepts null.
     */
    public Map<String, Object> dataAsMap() {
        Map<String, Object> data = new HashMap<>();
        data.put("chaplainCode", chaplainCode);
        data.put("companyCode", companyCode);
        return data;
    }
}
