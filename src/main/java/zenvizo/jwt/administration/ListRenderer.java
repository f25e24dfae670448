/*
 * Renders list entries with an icon chosen by list type: user entries get a user icon and may
 * highlight one chosen entry, while connection entries get a connection icon. The highlight
 * matches entries by their toString text against a stored object. On a match it paints the label
 * dark green and swaps in the highlight icon.
 */
package zenvizo.jwt.administration;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;

import zenvizo.ui.IconListRenderer;
import zenvizo.ui.util.UIConstant;

 public class ListRenderer extends IconListRenderer {

	/**
	 * Type codes for the constructor; any value other than USER is treated as a connection list.
	 */
	static int USER =0;
	static int CNX  =1;

	private ImageIcon hIcon; // icon to be displayed on hilited user 
	private Object hiliteObject; // object to hilite

	//*********************************************************************
	public ListRenderer( int t) {
		// Passes no highlight object, so no entry is ever highlighted.
		this( t, null );
	}// ListRenderer ()-----------------------------------------------------------------------------------------------------------------------

	//*********************************************************************
	public ListRenderer( int t, Object appletUserName ) {
		super( null );
		if ( t == USER ) {
			setIcon( UIConstant.UIResLoader.getImageIcon( "UIFactory.userIcon" ) );
			setHIcon( UIConstant.UIResLoader.getImageIcon( "UIFactory.appletUserIcon" ) );
			setHiliteObject( appletUserName );
		} else {
			setIcon( UIConstant.UIResLoader.getImageIcon( "UIFactory.cnxIcon" ) );
		}
	}// ListRenderer (int t, Object appletUserName)---------------------------------------------------------------------------------------------

	//*********************************************************************
	public void setHIcon(ImageIcon hIcon ) {
		this.hIcon = hIcon;
	}// setHIcon ()---------------------------------------------------------------------------------------------------------------------------
	
	//*********************************************************************
	public ImageIcon getHIcon(Object value, int index, boolean isSelected, boolean cellHasFocus) {
		// The arguments are ignored; the same icon is returned for every cell.
		return hIcon;
	}// getHIcon ()---------------------------------------------------------------------------------------------------------------------------

	//*********************************************************************
	public void setHiliteObject( Object hiliteObject ) {
		this.hiliteObject = hiliteObject;
	}// setHiliteObject ()--------------------------------------------------------------------------------------------------------------------

	//*********************************************************************
	public boolean isHiliteObject( Object obj ) {
		// Compares text forms, so objects of different classes match whenever their toString texts
		// are equal.
		if ( obj == null || hiliteObject == null ) return false;
		return obj.toString().equals(hiliteObject.toString() ); 
	} // isHiliteObject ---------------------------------------------------------------------------------------------------------------------
	
	//*********************************************************************
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
		boolean cellHasFocus) {

		// The base renderer sets the text, colours and default icon; highlighting then overrides
		// the foreground and, when one is set, the icon.
		JLabel lab = (JLabel)super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

		if ( hiliteObject != null ) {
			if ( isHiliteObject (value) ) {
				lab.setForeground( UIConstant.zenvizoDarkGreen );
				if ( hIcon != null ) {
					lab.setIcon( hIcon );
				}
				
			}
		}
		return lab;
	}// getListCellRendererComponent ()-------------------------------------------------------------------------------------------------------
 }
