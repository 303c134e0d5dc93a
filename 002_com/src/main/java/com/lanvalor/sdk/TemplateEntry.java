/*
 * Pairs a downloaded template string with its download timestamp; equals treats two entries as the
 * same only when both the timestamp and the template text match.
 */
package com.lanvalor.sdk;

public class TemplateEntry {
	private String template;
	private long timeDownloaded;
	
	public TemplateEntry(String template, long timestamp) {
		this.template=template;
		this.timeDownloaded=timestamp;
	}
	
	public String getTemplate() {
		return template;
		
	}
	public long getTimeDownloaded() {
		return timeDownloaded;
		
	}
	
	@Override
	public boolean equals(Object object) {
		if (object instanceof TemplateEntry) {
			TemplateEntry t=(TemplateEntry) object;
			return (t.getTimeDownloaded()==timeDownloaded && t.getTemplate().equals(template));
		} else return false;
	}
}
