// Stand-in for the Handmark pull-to-refresh library (ILoadingLayout): the texts shown while pulling.
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {
	void setPullLabel(CharSequence label);

	void setRefreshingLabel(CharSequence label);

	void setReleaseLabel(CharSequence label);
}
