package zenvizo.ui.util;

import zenvizo.ui.JBTitledPanel;

/**
 * Panel factories.
 */
public class PanelFactory
{
	/**
	 * @return a panel with a titled header; its content is set with setMainComponent
	 */
	public static JBTitledPanel CreateTitledPanel(String title)
	{
		return new JBTitledPanel(title);
	}
}
