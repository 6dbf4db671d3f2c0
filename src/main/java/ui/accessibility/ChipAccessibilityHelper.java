/*
 * Exposes a chip's virtual children to accessibility services by forwarding node creation, focus
 * lookup and actions to an ExploreHost that keeps the focus state. Virtual view -1 stands for the
 * host view, and its actions go to the view itself. For clicks on other ids, id 0 is the chip body
 * and id 1 its close icon. Integer.MIN_VALUE in the focus fields means no virtual view holds that
 * focus.
 */
package ui.accessibility;

import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;

import chips.ChipHost;

import com.google.android.material.chip.Chip;

import java.util.WeakHashMap;

import nodeinfo.AccessibilityNodeInfoCompat;

import repository.DownloadRepository;

import views.Metronome;

public final class ChipAccessibilityHelper extends DownloadRepository {

    public final ExploreHost host;

    public ChipAccessibilityHelper(ExploreHost exploreHost) {
        super(18);
        this.host = exploreHost;
    }

    @Override
    public final AccessibilityNodeInfoCompat createNodeInfo(int virtualViewId) {
        // AccessibilityNodeInfo.obtain(info) returns a copy, so the returned wrapper does not
        // share the node held by the host's result.
        return new AccessibilityNodeInfoCompat(AccessibilityNodeInfo.obtain(this.host.createNode(virtualViewId).info));
    }

    @Override
    public final AccessibilityNodeInfoCompat findFocus(int focusType) {
        ExploreHost exploreHost;
        int virtualViewId;
        // Focus type 2 reads keyboardFocusedId and any other type reads focusedId; with no focused
        // view, null is returned instead of building a node.
        if (focusType != 2) {
            exploreHost = this.host;
            virtualViewId = exploreHost.focusedId;
        } else {
            exploreHost = this.host;
            virtualViewId = exploreHost.keyboardFocusedId;
        }
        if (virtualViewId == Integer.MIN_VALUE) {
            return null;
        }
        return createNodeInfo(virtualViewId);
    }

    @Override
    public final boolean onPerformActionForVirtualView(int virtualViewId, int action, Bundle bundle) {
        ExploreHost exploreHost = this.host;
        View view = exploreHost.view;
        boolean handled = false;
        // -1 is the host view itself
        if (virtualViewId != -1) {
            // Platform action codes: 1 focus, 2 clear focus, 64 accessibility focus and 128 clear
            // accessibility focus; the first two are delegated to the host.
            if (action != 1) {
                if (action != 2) {
                    if (action != 64) {
                        if (action != 128) {
                            // For every action outside those four, the host must be a ChipHost,
                            // otherwise this cast throws.
                            ChipHost chipHost = (ChipHost) exploreHost;
                            // 16 is a click
                            if (action == 16) {
                                Chip chip = chipHost.chip;
                                if (virtualViewId == 0) {
                                    handled = chip.performClick();
                                } else if (virtualViewId == 1) {
                                    // A close-icon click plays the click sound first and counts as
                                    // handled only if a listener is set.
                                    chip.playSoundEffect(0);
                                    View.OnClickListener onClickListener = chip.onCloseIconClickListener;
                                    if (onClickListener != null) {
                                        onClickListener.onClick(chip);
                                        handled = true;
                                    }
                                    if (chip.touchHelperEnabled) {
                                        // Event type 1 is TYPE_VIEW_CLICKED, reported for virtual
                                        // view 1.
                                        chip.touchHelper.sendEventForVirtualView(1, 1);
                                        return handled;
                                    }
                                }
                                return handled;
                            }
                        } else if (exploreHost.keyboardFocusedId == virtualViewId) {
                            // Clearing applies only to the view that currently holds the focus,
                            // otherwise the method returns false; 65536 is
                            // TYPE_VIEW_ACCESSIBILITY_FOCUS_CLEARED.
                            exploreHost.keyboardFocusedId = Integer.MIN_VALUE;
                            view.invalidate();
                            exploreHost.sendEventForVirtualView(virtualViewId, 65536);
                            return true;
                        }
                    } else {
                        AccessibilityManager accessibilityManager = exploreHost.accessibilityManager;
                        // Focus is taken only while touch exploration is on, and focusing the
                        // current holder again returns false. For example, moving from id 0 to id
                        // 1 sends a cleared event for 0, then 32768
                        // (TYPE_VIEW_ACCESSIBILITY_FOCUSED) for 1.
                        if (accessibilityManager.isEnabled() && accessibilityManager.isTouchExplorationEnabled()) {
                            int previousId = exploreHost.keyboardFocusedId;
                            if (previousId != virtualViewId) {
                                if (previousId != Integer.MIN_VALUE) {
                                    exploreHost.keyboardFocusedId = Integer.MIN_VALUE;
                                    exploreHost.view.invalidate();
                                    exploreHost.sendEventForVirtualView(previousId, 65536);
                                }
                                exploreHost.keyboardFocusedId = virtualViewId;
                                view.invalidate();
                                exploreHost.sendEventForVirtualView(virtualViewId, 32768);
                                return true;
                            }
                        }
                    }
                    return false;
                }
                return exploreHost.clearKeyboardFocusFor(virtualViewId);
            }
            return exploreHost.requestKeyboardFocusFor(virtualViewId);
        }
        WeakHashMap weakHashMap = Metronome.weakMap;
        // For the host id -1, the action is performed on the real view.
        return view.performAccessibilityAction(action, bundle);
    }
}
