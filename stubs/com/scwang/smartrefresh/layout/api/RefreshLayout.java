// Stand-in for SmartRefreshLayout's refresh layout type (not served here): what the listeners are
// handed.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
}
