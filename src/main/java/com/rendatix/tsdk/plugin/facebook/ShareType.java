/*
 * Lists three share kinds, each with a fixed index and a readable description; Social.shareImpl
 * picks its share path by comparing these indexes.
 */
package com.rendatix.tsdk.plugin.facebook;

public enum ShareType {
	OPEN_GRAPH(0, "open graph stories"),
	GRAPH_REQUEST(1, "graph request"),
	LINKS(2, "links share");

    private int m_index;
    private String m_description;

    private ShareType(int index, String description) {
    	m_index = index;
    	m_description = description;
    }

    public int getIndex() {
        return m_index;
    }

    public String getDescription() {
		return m_description;
	}

}
