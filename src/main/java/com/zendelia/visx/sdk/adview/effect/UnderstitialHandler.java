/*
 * Creates an understitial effect: as a RecyclerView or ScrollView scrolls, the ad's child view is
 * shifted inside its container so that it appears fixed within a frame. The frame is the global
 * rect of the scrolling view, taken once as topBound and bottomBound. attach creates a handler,
 * stores it on the container and hooks a scroll listener. Each scroll event then calls onScrolled.
 * For MINI that clamps the child to the frame edges. For STANDARD it pins the child to the frame
 * top, and UNIVERSAL does the same and also resizes the container to the frame height on the first
 * event. The static maps let one scrolling view dispatch events to several containers, and
 * disableUnderstitialEffect undoes the hook.
 */
package com.zendelia.visx.sdk.adview.effect;

import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quanorel.sdk.UnderstitialScrollListener;
import com.zendelia.visx.sdk.adview.DimensionManager;
import com.zendelia.visx.sdk.adview.VisxAdViewContainer;
import com.zendelia.visx.sdk.adview.VisxAppCompatScrollView;

import java.util.HashMap;
import java.util.Map;

public final class UnderstitialHandler {
    public enum UnderstitialType {
        STANDARD,
        MINI,
        UNIVERSAL
    }
    /**
     * Only one of these four listeners is set, chosen by the view type and API level in attach and
     * attachScrollListener.
     */
    public RecyclerView.OnScrollListener recyclerListener;
    public View.OnScrollChangeListener scrollListener;
    public VisxAppCompatScrollView.OnScrollChangeListener appCompatScrollListener;
    public ViewTreeObserver.OnScrollChangedListener treeScrollListener;
    // Shared by all handlers, keyed by the hash code of their container
    public final static Map<Integer, View.OnScrollChangeListener> scrollChangeListeners = new HashMap<>();
    /**
     * Like the map above, this is keyed by container hash code, so attaching a second handler for
     * the same container replaces its earlier entry.
     */
    public final static Map<Integer, RecyclerView.OnScrollListener> recyclerScrollListeners = new HashMap<>();
    public VisxAdViewContainer container;
    public boolean scrollDisabled;
    public UnderstitialType type;

    /**
     * Window coordinates taken once in the constructor; later layout changes to the scrolling view
     * do not update them.
     */
    public int topBound;
    public int bottomBound;
    /**
     * Makes the UNIVERSAL resize happen only on the first scroll event.
     */
    public boolean sizeUpdated = false;

    public UnderstitialHandler(VisxAdViewContainer adViewContainer, View cellRoot, UnderstitialType type, boolean scrollDisabled) {
        Rect rect = DimensionManager.getGlobalRect(cellRoot);
        topBound = rect.top;
        bottomBound = rect.bottom;
        container = adViewContainer;
        this.type = type;
        this.scrollDisabled = scrollDisabled;
    }

    /**
     * Throws on a null argument, on a view that is neither RecyclerView nor ScrollView, or on a
     * RecyclerView whose layout manager is not a LinearLayoutManager. The handler is stored on the
     * container before these type checks run.
     */
    public static void attach(VisxAdViewContainer adViewContainer, View viewElement, UnderstitialType type, boolean scrollDisabled) throws RuntimeException {
        if(adViewContainer == null || viewElement == null) {
            Log.e("Error", "setUnderstitial() Some required property is null");
            throw new RuntimeException("Some required properties (context, visxAdViewContainer, viewElement or adCellLayout) have null value");
        }

        UnderstitialHandler handler = new UnderstitialHandler(adViewContainer, viewElement, type, scrollDisabled);
        adViewContainer.setUnderstitialHandler(handler);

        if (viewElement instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView) viewElement;
            RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
            if (manager instanceof LinearLayoutManager) {
                handler.recyclerListener = new UnderstitialScrollListener(handler);
                recyclerScrollListeners.put(handler.container.hashCode(), handler.recyclerListener);
                // Adds every listener currently in the shared map to this RecyclerView, including
                // those registered for other containers.
                for(Map.Entry<Integer, RecyclerView.OnScrollListener> listener : recyclerScrollListeners.entrySet()) {
                    recyclerView.addOnScrollListener(listener.getValue());
                }
            } else {
                Log.e("RecyclerType", "Unhandled LayoutManager");
                throw new RuntimeException("Unhandled LayoutManager. Layout manager need to be of type LinearLayoutManager");
            }
        } else if (viewElement instanceof ScrollView) {
            ScrollView scrollView = (ScrollView) viewElement;
            handler.attachScrollListener(scrollView);
        } else {
            Log.e("ViewType", "Unsupported View Type");
            throw new RuntimeException("Unsupported view type element. The supported type are RecyclerView and ScrollView. Please select one of these");
        }
    }

    /**
     * Removes this handler's listener and its entry in the static maps. On API 23+ the
     * ScrollView's single listener, which dispatches to every container, is cleared only when no
     * container is left.
     */
    public void disableUnderstitialEffect(View viewElement) {
        if (viewElement instanceof RecyclerView) {
            if(recyclerListener != null) {
                RecyclerView recyclerView = (RecyclerView) viewElement;
                recyclerView.removeOnScrollListener(recyclerListener);
                // The map entry is removed only when this handler had registered a recycler
                // listener.
                recyclerScrollListeners.remove(container.hashCode());
            }
        } else if (viewElement instanceof ScrollView) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (scrollListener != null) {
                    scrollChangeListeners.remove(container.hashCode());
                    if (scrollChangeListeners.isEmpty()) {
                        viewElement.setOnScrollChangeListener((View.OnScrollChangeListener) null);
                    }
                }
            } else if (viewElement instanceof VisxAppCompatScrollView) {
                if (appCompatScrollListener != null) {
                    ((VisxAppCompatScrollView) viewElement).setAppCompatOnScrollChangeListener(null);
                }
            } else {
                if (treeScrollListener != null) {
                    viewElement.getViewTreeObserver().removeOnScrollChangedListener(treeScrollListener);
                }
            }
        } else {
            Log.e("ViewType", "Unsupported View Type");
            throw new RuntimeException("Unsupported view type element. The supported type are RecyclerView and ScrollView. Please select one of these");
        }
    }

    public final void attachScrollListener(final ScrollView scrollView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On API 23+ a handler with scrollDisabled attaches nothing. On older APIs the flag is
            // not checked.
            if(!scrollDisabled) {
                scrollListener = (View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) -> {
                    onScrolled(type);
                };
                scrollChangeListeners.put(container.hashCode(), scrollListener);
                // Replaces any earlier listener on this ScrollView with one that loops over the
                // shared map. This way every container attached to the same view still receives
                // events.
                scrollView.setOnScrollChangeListener((View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) -> {
                    for(Map.Entry<Integer, View.OnScrollChangeListener> listener : scrollChangeListeners.entrySet()) {
                        listener.getValue().onScrollChange(v, scrollX, scrollY, oldScrollX, oldScrollY);
                    }
                });
            }
        } else if (scrollView instanceof VisxAppCompatScrollView) {
            appCompatScrollListener = (View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) -> {
                onScrolled(type);
            };
            ((VisxAppCompatScrollView) scrollView).setAppCompatOnScrollChangeListener(appCompatScrollListener);
        } else {
            // This fallback listens on the ViewTreeObserver, which reports scroll changes anywhere
            // in the view tree, not only in this ScrollView.
            treeScrollListener = () -> onScrolled(type);
            scrollView.getViewTreeObserver().addOnScrollChangedListener(treeScrollListener);
        }
    }

    public final void onScrolled(UnderstitialType type) {
        switch (type) {
            case MINI:
                boolean isChildExist = (container != null) && (container.getChildAt(0) != null);
                if (isChildExist) {
                    View child = container.getChildAt(0);

                    int[] location = new int[2];
                    container.getLocationInWindow(location);

                    int y = location[1];

                    Rect rect = new Rect();
                    double visibilityFactor = 0;

                    if (container.getGlobalVisibleRect(rect)) {
                        int visibleWidth = rect.width();
                        int visibleHeight = rect.height();
                        // Gives the visible share of the child as a percentage. A 300×250 child
                        // (75000 px²) with 300×125 visible (37500 px²) gives 50.
                        visibilityFactor = ((double) (visibleWidth * visibleHeight) / (child.getHeight() * child.getWidth())) * 100;
                    }
                    if (visibilityFactor >= 100) {
                        // When the child is fully visible, it goes back to its natural position.
                        child.setY(0);
                    } else {
                        // Top frame bound
                        if(y - topBound < 0) {
                            // The container top is above the frame top, so the child moves down by
                            // the gap. With topBound 200 and y 150, the child's y becomes 50.
                            child.setY(-y + topBound);
                        }
                        // Bottom frame bound
                        else if (y <= bottomBound) {
                            // The child's bottom is held at the frame bottom. With bottomBound
                            // 1800, y 1700 and a child 250 high, the child's y is -150, so its
                            // bottom is at 1700 - 150 + 250 = 1800. When y is beyond bottomBound,
                            // nothing moves.
                            child.setY(-y + bottomBound - child.getHeight());
                        }
                    }
                } else {
                    Log.e("Error", "AdView OR Child in AdView is NULL");
                }
                break;
            case STANDARD:
                adjustPosition(false);
                break;
            case UNIVERSAL:
                adjustPosition(true);
                break;
        }
    }

    /**
     * Keeps the child's top at topBound in window coordinates, whatever the container's position.
     * With y 900 and topBound 200, the child's y is -700.
     */
    public final void adjustPosition(boolean adjustSizes) {
        boolean isChildExist = (container != null) && (container.getChildAt(0) != null);
        if(isChildExist) {
            int[] location = new int[2];
            container.getLocationInWindow(location);

            if(adjustSizes && !sizeUpdated){
                sizeUpdated = true;
                // The container gets the frame's height, with a full-width layout.
                int height = bottomBound - topBound;
                container.updateSize(ViewGroup.LayoutParams.MATCH_PARENT, height);
            }

            int y = location[1];
            container.getChildAt(0).setY(-y + topBound);

            Log.i("under--->", " " + ( -y + topBound) + " location in window: " + location[1]);
        } else {
            Log.e("Error", "AdView OR Child in AdView is NULL");
        }

    }
}
