package cca.mychaplain.ui.viewModels;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

import cca.mychaplain.BR;
import cca.mychaplain.models.RequestHistory;
import cca.mychaplain.ui.helpers.ContactMethod;
import cca.mychaplain.ui.helpers.RequestType;

import java.util.HashMap;
import java.util.Map;

/**
 * The contact request form, observed by activity_request_contact. Picking a request type or a
 * contact method shows its label in the field.
 */
public class RequestViewModel extends BaseObservable {
    private RequestType requestType;
    private ContactMethod contactMethod;
    private String requestTypeName;
    private String contactMethodName;
    private String requestText;
    private boolean readOnly;

    public RequestViewModel() {
    }

    /** A new request with the contact method of this value already picked. */
    public RequestViewModel(int contactMethodValue) {
        setContactMethod(ContactMethod.fromInt(contactMethodValue));
    }

    /** A past request, shown read-only. */
    public RequestViewModel(RequestHistory requestHistory) {
        readOnly = true;
        requestText = requestHistory.getRequestText();
        setRequestType(requestHistory.getRequestType());
        setContactMethod(requestHistory.getContactMethod());
    }

    public boolean isReadOnly() { return readOnly; }

    public RequestType getRequestType() { return requestType; }
    public void setRequestType(RequestType requestType) {
        this.requestType = requestType;
        this.requestTypeName = requestType == null ? null : requestType.toString();
        notifyPropertyChanged(BR.requestTypeName);
    }

    public ContactMethod getContactMethod() { return contactMethod; }
    public void setContactMethod(ContactMethod contactMethod) {
        this.contactMethod = contactMethod;
        this.contactMethodName = contactMethod == null ? null : contactMethod.toString();
        notifyPropertyChanged(BR.contactMethodName);
    }

    /** The labels are also written back by the bound fields; that leaves the picks as they are. */
    @Bindable
    public String getRequestTypeName() { return requestTypeName; }
    public void setRequestTypeName(String requestTypeName) { this.requestTypeName = requestTypeName; }

    @Bindable
    public String getContactMethodName() { return contactMethodName; }
    public void setContactMethodName(String contactMethodName) { this.contactMethodName = contactMethodName; }

    public String getRequestText() { return requestText; }
    public void setRequestText(String requestText) { this.requestText = requestText; }

    /** Called once both picks are validated. */
    public Map<String, Object> dataAsMap() {
        Map<String, Object> data = new HashMap<>();
        data.put("requestTypeId", requestType.getValue());
        data.put("contactMethodId", contactMethod.getValue());
        data.put("requestText", requestText);
        return data;
    }
}
