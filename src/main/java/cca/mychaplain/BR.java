/*
 * Integer ids the data binding runtime passes in property change notifications; _all, value 0,
 * means every bindable property changed at once.
 */
package cca.mychaplain;

/**
 * Ids of the bindable variables and properties.
 */
public class BR {
    public static final int _all = 0;
    public static final int chaplainCode = 1;
    public static final int companyCode = 2;
    public static final int contactMethodName = 3;
    public static final int locationName = 4;
    public static final int requestTypeName = 5;
    public static final int user = 6;
    public static final int viewModel = 7;
}
