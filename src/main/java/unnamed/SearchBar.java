/*
 * Draws a one-line money bar for a Player2. Each enabled amount is drawn as an icon followed by a
 * comma-grouped number, laid out left to right.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SearchBar extends Component {
    public SearchBar(Player2 avatar, boolean cash, boolean gold, boolean rmb) {
        this.avatar = avatar;
        this.showPrimary = cash;
        this.showSecondary = gold;
        this.showTertiary = rmb;
        
        this.setWidth(Window.getScreen().getWidth());        
        
        int height;

        // The bar is at least 14 pixels high, or taller if the font is taller.
        if((height = ResourceManager.getInstance().getColor(1).getHeight()) < 14)
        	height = 14;

        this.setHeight(height);
    }
    
    protected final void paint(Graphics g, Window c) {
    	int pos = 0;
    	
        if(this.showPrimary) {
	        g.drawImage(ImageLib.moneyImage, pos, 0, Graphics.TOP | Graphics.LEFT);	        

	        pos += ImageLib.moneyImage.getWidth() + 2;

	        String text = avatar.getMoney() < 0 ? "0" : formatNumber(avatar.getMoney());
	    	ResourceManager.getInstance().getColor(1)
	    		.drawAligned(g, text, pos, 0, 
	    				5, 8, 
	    				Graphics.TOP | Graphics.LEFT);
	    	
	    	// Text width is estimated at 5 pixels per character, plus a 15-pixel gap before the
	    	// next amount.
	    	pos += text.length() * 5 + 15;
        }
        
        if(this.showSecondary) {
	        g.drawImage(ImageLib.rmbImage, pos, 0, Graphics.TOP | Graphics.LEFT);
	        
	        pos += ImageLib.rmbImage.getWidth() + 2;

	        String text = avatar.getRmb() < 0 ? "0" : formatNumber(avatar.getRmb());
	    	ResourceManager.getInstance().getColor(1)
	    		.drawAligned(g, text, pos, 0, 
	    				5, 8, 
	    				Graphics.TOP | Graphics.LEFT);
	
	    	pos += text.length() * 5 + 15;
        }
        
        if(this.showTertiary) {
	        g.setColor(0xFCFE8A);
	        g.drawRect(pos, 0, ImageLib.rmbImage.getWidth(), ImageLib.rmbImage.getHeight());
	        g.drawImage(ImageLib.rmbImage, pos, 0, Graphics.TOP | Graphics.LEFT);
	        
	        pos += ImageLib.rmbImage.getWidth() + 2;	        	
	        
	        String text = formatNumber(avatar.getBonus());
	    	ResourceManager.getInstance().getColor(1)
	    		.drawAligned(g, text, pos, 0, 
	    			5, 8, 
	    			Graphics.TOP | Graphics.LEFT);
        }
    }        
    
    /**
     * Appends a comma after the whole number, then moves each new comma 4 places further left,
     * which is three digits plus one comma. The trailing comma is deleted once no thousands
     * remain. 1234567 goes to "1234567,", then "1234,567,", then "1,234,567". Zero and negatives
     * skip the loop and print unchanged.
     */
    private static String formatNumber(long digit) {
    	StringBuffer buff = new StringBuffer();
    	
    	buff.append(digit);
    	for(int i = 0; digit > 0; i++) {
    		buff.insert(buff.length() - (i << 2), ",");
    		if((digit /= 1000) == 0)
    			buff.deleteCharAt(buff.length() - 1);
    	}
    	
    	return buff.toString();
    }
    
    private Player2 avatar = null;
    private boolean showPrimary= true;
    private boolean showSecondary= true;
    private boolean showTertiary= true;
}
