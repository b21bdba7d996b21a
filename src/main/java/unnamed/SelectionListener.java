/*
 * Callbacks for a chosen packet, a packet with its client, several packets, or an indexed string.
 */
package unnamed;

public interface SelectionListener
{
    void onItemSelected(Packet p0);
    
    void onItemChosen(final NetworkClient p0, final Packet p1);
    
    void onItemsSelected(final Packet[] p0);
    
    void onTextSelected(final int p0, final String p1);
}
