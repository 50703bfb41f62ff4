/*
 * Serializable value holder for a title, a thumbnail reference and a URL, all set by the
 * constructor and then only read through getters.
 */
package com.teldetro.downloader.models;

import java.io.Serializable;

public class Model implements Serializable{

	private static final long serialVersionUID = 1L;
	private String title, thumb, url;

    public Model(String title, String thumb, String url) {
        this.title = title;
        this.thumb = thumb;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getThumb() {
        return thumb;
    }
    
    public String getURL() {
        return url;
    }
}
