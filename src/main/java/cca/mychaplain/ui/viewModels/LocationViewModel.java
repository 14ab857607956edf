/*
 * Holds three strings for a data-bound layout. Each setter stores its value and then notifies the
 * binding with the generated BR id of the matching @Bindable getter, so the bound views refresh.
 */
package cca.mychaplain.ui.viewModels;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

import cca.mychaplain.BR;

/**
 * The user's chaplain code, company code and location, observed by activity_location.
 */
public class LocationViewModel extends BaseObservable {
    private String chaplainCode;
    private String companyCode;
    private String locationName;

    @Bindable
    public String getChaplainCode() { return chaplainCode; }
    /**
     * The notification comes after the assignment because the binding reads the getter when
     * notified. It fires even when the new value equals the old one.
     */
    public void setChaplainCode(String chaplainCode) {
        this.chaplainCode = chaplainCode;
        notifyPropertyChanged(BR.chaplainCode);
    }

    @Bindable
    public String getCompanyCode() { return companyCode; }
    public void setCompanyCode(String companyCode) {
        this.companyCode = companyCode;
        notifyPropertyChanged(BR.companyCode);
    }

    @Bindable
    public String getLocationName() { return locationName; }
    public void setLocationName(String locationName) {
        this.locationName = locationName;
        notifyPropertyChanged(BR.locationName);
    }
}
