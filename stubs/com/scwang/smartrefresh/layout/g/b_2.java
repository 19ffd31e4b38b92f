// Stand-in for SmartRefreshLayout's load-more listener (not served here).
package com.scwang.smartrefresh.layout.g;

import com.scwang.smartrefresh.layout.a.i;

public interface b_2 {
  void a(i refreshLayout);
}
