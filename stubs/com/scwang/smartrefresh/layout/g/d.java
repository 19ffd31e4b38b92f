// Stand-in for SmartRefreshLayout's refresh listener (not served here).
package com.scwang.smartrefresh.layout.g;

import com.scwang.smartrefresh.layout.a.i;

public interface d {
  void a_(i refreshLayout);
}
