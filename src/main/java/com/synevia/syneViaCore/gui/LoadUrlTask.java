package com.synevia.syneViaCore.gui;

final class LoadUrlTask implements Runnable {
	
	/**The address to load and the browser panel */
	private final String location;
	private BrowserPanel browser;

	/**The constructor initiates the task */
	LoadUrlTask(BrowserPanel browser, final String location) { 
		this.browser = browser;
		this.location = location; 
	}
	
	/**The method implements URL address loading at 
	 * internal web browser, prefixing http:// to malformed addresses
	 */
	@Override
	public final void run() {
		String correctUrl = BrowserPanel.normalizeUrl(location);
		if (correctUrl == null) correctUrl = BrowserPanel.normalizeUrl("http://" + location);
		browser.engine.load(correctUrl);						
		}
}
