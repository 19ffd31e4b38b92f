// Stand-in for the download manager's retry policy (not served here): downloads are tried once.
package com.thin.downloadmanager;

public class DefaultRetryPolicy {
}
