package androidx.databinding;

/**
 * The mapper DataBindingUtil looks bindings up in: the app's layouts, from
 * cca.mychaplain.DataBinderMapperImpl.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new cca.mychaplain.DataBinderMapperImpl());
    }
}
