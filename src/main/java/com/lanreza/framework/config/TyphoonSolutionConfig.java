/*
 * Supplies root and upload directories and mail account, host and port settings as strings.
 */
package com.lanreza.framework.config;

public interface TyphoonSolutionConfig {
	public String getRootdir();
	public String getUploaddir();	
	public String getMailSender();
	public String getMailPasswd();
	public String getMailHost();
	public String getMailPort();
}
