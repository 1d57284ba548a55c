/*
 * Marks a DataLoader as a root loader without adding any members.
 */
package ai.grazie.utils.mpp

interface RootDataLoader: DataLoader
