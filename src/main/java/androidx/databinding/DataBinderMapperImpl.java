package androidx.databinding;

/**
 * What the data-binding compiler generates in an Android build: DataBindingUtil instantiates it in
 * its static initializer. Hand-written here, it registers the app's mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.lormevio.notate.databinding.AppBinderMapper());
    }
}
