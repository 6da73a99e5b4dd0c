/*
 * Declares a final subclass of ChannelStatusRequest that adds no members and inherits all behavior
 * unchanged.
 */
package unnamed;

public final class DefaultUnitCatalog extends ChannelStatusRequest {
}
