package j2;

import v2.i_2;

/**
 * Declares no members of its own beyond those inherited from i_2.
 */
public interface d_2 extends i_2 {
}
