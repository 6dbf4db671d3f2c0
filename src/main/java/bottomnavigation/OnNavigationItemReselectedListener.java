/*
 * Adds nothing to v2.i_2 and only gives that interface a name in this package.
 */
package bottomnavigation;

import v2.i_2;

public interface OnNavigationItemReselectedListener extends i_2 {
}
