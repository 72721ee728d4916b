/*
 * Caches a suggestion row's two text views and its Places identifiers.
 */
package com.renleto.metershare.android.support;

import android.widget.TextView;

public class ViewHolder
{
	public TextView firstLine;
    public TextView secondLine;
    public String id;
    public String ref;
    public String name;
}
