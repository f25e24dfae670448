/*
 * Pairs a ResourceWarning with the URL it came from and the time of construction, which the
 * getters return unchanged.
 */
package zenvizo.jwt;

import java.util.Date;

import javax.resource.cci.ResourceWarning;

public class DatedWarning {
	String url; 
	Date date; 
	ResourceWarning warn;
	
	DatedWarning(String aUrl, ResourceWarning aWarning){
		url = aUrl;
		warn = aWarning;
		date = new Date();
	}
	public Date getDate() {
		return date;
	}


	public String getUrl() {
		return url;
	}

	public ResourceWarning getWarning() {
		return warn;
	}

}
