/*
 * Tags any DataLoaderFunctions as root by delegating every call to the wrapped loader.
 */
package ai.grazie.utils.mpp

class RootDataLoaderFunctionsWrapper(val loader: DataLoaderFunctions): RootDataLoaderFunctions,
    DataLoaderFunctions by loader
