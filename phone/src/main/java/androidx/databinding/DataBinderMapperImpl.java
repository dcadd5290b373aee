/*
 * Registers this app's generated binding mapper with the merged data-binding lookup.
 */
package androidx.databinding;

public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.torvirel.bluesense.s201.DataBinderMapperImpl());
  }
}
