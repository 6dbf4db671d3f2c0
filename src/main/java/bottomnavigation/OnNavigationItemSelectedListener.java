/*
 * Adds nothing to v2.h_2 and only gives that interface a name in this package.
 */
package bottomnavigation;

import v2.h_2;

public interface OnNavigationItemSelectedListener extends h_2 {
}
