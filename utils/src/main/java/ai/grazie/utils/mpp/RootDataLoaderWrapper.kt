/*
 * Makes any DataLoader a RootDataLoader by forwarding every DataLoader call to loader.
 */
package ai.grazie.utils.mpp

class RootDataLoaderWrapper(val loader: DataLoader): RootDataLoader, DataLoader by loader
