/*
 * Merged mapper that sends binding lookups to the app's generated mapper, which the constructor
 * registers.
 */
package androidx.databinding;

/**
 * The app-level mapper DataBindingUtil loads: the app's own mapper, which brings in the library
 * mappers it depends on.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.obrivia.communityconnect.DataBinderMapperImpl());
    }
}
