package com.solvalio.viewer;

import android.app.Activity;
import android.content.Context;
import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.annotations.Annotation;
import com.solvalio.android.pdf.annotations.stamp.LinkAnnotation;
import com.solvalio.android.pdfProcess.PDFDocument;
import com.solvalio.android.pdfViewer.actions.Action;
import com.solvalio.android.pdfViewer.actions.GotoPageAction;
import com.solvalio.notes.viewer.SelectionManager;
import com.solvalio.viewer.gesture.GestureHandler;
import com.solvalio.viewer.gesture.ViewerHandler;
import com.solvalio.viewer.views.PDFPageView;
import com.solvalio.viewer.views.annotcomps.AnnotComponent;
import com.solvalio.viewer.views.annotcomps.LinkComponent;
import com.solvalio.viewer.views.scroll.PageScrollView;

import java.util.List;
import java.util.Vector;

/**
 * Shows a document's pages in a PageScrollView, one PDFPageView a page, stacked in one column or
 * one page at a time. Its GestureHandler zooms, scrolls, turns pages and follows links.
 */
public class QPDFViewerView extends FrameLayout implements ViewerHandler {
    /** The space around the pages of the column, in points. */
    private static final float PAGE_GAP = 6;

    /**
     * HORIZONTAL_SINGLE shows only currentPage and turns pages on swipes; VERTICAL_CONTINUOUS
     * stacks every page in one scrolling column.
     */
    public enum VIEW_MODE {
        HORIZONTAL_SINGLE, VERTICAL_CONTINUOUS
    }

    private Activity activity;
    private PDFDocument document;
    private final GestureHandler gestureHandler;
    private final PageScrollView scrollView;
    private final FrameLayout pageWrapper;
    private final SelectionManager selectionManager = new SelectionManager();
    /**
     * Empty until setDocument. Callers of the layout check document first, because single mode
     * reads pageViews[currentPage].
     */
    private PDFPageView[] pageViews = new PDFPageView[0];
    private VIEW_MODE viewMode = VIEW_MODE.VERTICAL_CONTINUOUS;
    /** Pixels a point. */
    private float scale = 1;
    private int currentPage;

    public QPDFViewerView(Context context) {
        super(context);
        gestureHandler = new GestureHandler(this);
        scrollView = new PageScrollView(context, gestureHandler);
        // The scroll view and every page view send their touches to this one handler.
        scrollView.setOnTouchListener(gestureHandler);
        pageWrapper = new FrameLayout(context);
        // Size 0 until layoutPages gives the wrapper the scaled size of the content.
        scrollView.addView(pageWrapper, new LayoutParams(0, 0));
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /** Shows the document from its first page, fitted to the view's width once it has one. */
    public void setDocument(PDFDocument document) throws PDFException {
        this.document = document;
        document.getEventDispatcher(activity);
        // Old pages go first. layoutPages adds a page view only when it has no parent.
        pageWrapper.removeAllViews();
        pageViews = new PDFPageView[document.getPageCount()];
        for (int i = 0; i < pageViews.length; i++) {
            pageViews[i] = new PDFPageView(getContext(), document.getPage(i));
            pageViews[i].setOnTouchListener(gestureHandler);
        }
        currentPage = 0;
        // With no width yet, the fit scale would be 0 and a later ratio would divide by it.
        // onSizeChanged fits the pages once the view has a size.
        if (getWidth() > 0) {
            setScale(getFitScale(), null);
        }
    }

    public void setViewMode(VIEW_MODE viewMode) {
        this.viewMode = viewMode;
        if (document != null && getWidth() > 0) {
            setScale(getFitScale(), null);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (document != null) {
            setScale(getFitScale(), null);
            // Lays the pages out now, so scroll positions set right after a resize see the new
            // sizes.
            validate();
        }
    }

    /** Places the shown pages at the scale: a column with gaps, or the current page alone. */
    private void layoutPages() {
        boolean single = viewMode == VIEW_MODE.HORIZONTAL_SINGLE;
        // Single mode has no gap, so at the fit scale the page fills the width.
        float gap = single ? 0 : PAGE_GAP;
        float width = getContentWidth() - 2 * gap;
        float y = gap;
        for (int i = 0; i < pageViews.length; i++) {
            PDFPageView pageView = pageViews[i];
            if (single && i != currentPage) {
                pageWrapper.removeView(pageView);
                continue;
            }
            PointF size = pageView.getPage().getDeviceSize();
            LayoutParams params = new LayoutParams(Math.round(size.x * scale), Math.round(size.y * scale));
            // Centres each page in the column. Example: widest page 612, page 500, gap 6 gives
            // (612 - 500) / 2 + 6 = 62 points, times scale.
            params.leftMargin = Math.round(((width - size.x) / 2 + gap) * scale);
            params.topMargin = Math.round(y * scale);
            // y stays in points and is scaled only when it becomes a margin, so rounding does not
            // add up down the column.
            y += size.y + gap;
            // A page view is added once and afterwards only gets new params. A page dropped in
            // single mode is added again here when it becomes current.
            if (pageView.getParent() == null) {
                pageWrapper.addView(pageView, params);
            } else {
                pageView.setLayoutParams(params);
            }
        }
        // The height is the last y: every page, a gap before each, and one after the last.
        pageWrapper.setLayoutParams(new LayoutParams(Math.round(getContentWidth() * scale), Math.round(y * scale)));
    }

    /** The width to fit, in points: the widest page and the gaps, or the current page alone. */
    private float getContentWidth() {
        if (viewMode == VIEW_MODE.HORIZONTAL_SINGLE) {
            // Needs at least one page; with none this index fails.
            return pageViews[currentPage].getPage().getDeviceSize().x;
        }
        float width = 0;
        for (PDFPageView pageView : pageViews) {
            width = Math.max(width, pageView.getPage().getDeviceSize().x);
        }
        // One gap on each side: a widest page of 612 gives 624.
        return width + 2 * PAGE_GAP;
    }

    /** Lays the pages out now, so that a scroll position can be set right after a change. */
    public void validate() {
        // Measures and lays out by hand, so getTop and the wrapper size that scrollTo clamps to
        // are current before the next scroll.
        scrollView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
        scrollView.layout(0, 0, getWidth(), getHeight());
    }

    /** Shows a page: scrolls the column to its top, or puts it in place of the single page. */
    private void showPage(int index) {
        currentPage = index;
        if (viewMode == VIEW_MODE.HORIZONTAL_SINGLE) {
            layoutPages();
            validate();
            scrollView.scrollTo(0, 0);
        } else {
            validate();
            // Keeps the horizontal scroll. After validate, getTop is the page's scaled top margin.
            scrollView.scrollTo(scrollView.getScrollX(), pageViews[index].getTop());
        }
    }

    public void onLeftToRightSwipe() {
        if (viewMode == VIEW_MODE.HORIZONTAL_SINGLE && currentPage > 0) {
            showPage(currentPage - 1);
        }
    }

    public void onRightToLeftSwipe() {
        if (viewMode == VIEW_MODE.HORIZONTAL_SINGLE && currentPage < pageViews.length - 1) {
            showPage(currentPage + 1);
        }
    }

    /** Runs the actions the viewer knows: a GotoPageAction shows its page. */
    public void handleActions(List<Action> actions) {
        for (Action action : actions) {
            if (action instanceof GotoPageAction) {
                // Every GotoPageAction runs in turn, so with several the last one's page is shown.
                showPage(((GotoPageAction) action).getPage().getPageIndex());
            }
        }
    }

    /** The component of an annotation; the viewer keeps no selection. */
    public AnnotComponent selectAnnotation(LinkAnnotation annotation, int pageIndex) {
        // Only a Link gets a LinkComponent, whose tap follows its actions; any other annotation
        // does nothing on a tap.
        if ("Link".equals(annotation.getSubtype())) {
            return new LinkComponent(this, annotation, pageViews[pageIndex]);
        }
        return new AnnotComponent(this, annotation, pageViews[pageIndex]);
    }

    public boolean clearAnnotationSelection() {
        return false;
    }

    public Vector<Annotation> getSelectedAnnotation() {
        return new Vector<Annotation>();
    }

    /** The viewer has no toolbar. */
    public void showHideToolbar() {
    }

    @Override
    public QPDFViewerView getNotesViewer() {
        return this;
    }

    @Override
    public QPDFViewerView getViewer() {
        return this;
    }

    @Override
    public SelectionManager getSelectionManager() {
        return selectionManager;
    }

    @Override
    public float getDeviceScale() {
        // The inverse of scale: at 2 pixels a point, one screen pixel is 0.5 points.
        return 1 / scale;
    }

    @Override
    public float getBaseScale() {
        return scale;
    }

    @Override
    public float getFitScale() {
        // Example: a width of 1080 pixels over 624 points gives about 1.73.
        return getWidth() / getContentWidth();
    }

    public float getMinimumScale() {
        // Zoom runs from half the fit scale up to four times it.
        return getFitScale() / 2;
    }

    public float getMaximumScale() {
        return getFitScale() * 4;
    }

    /** Sets the scale; with a point, the content under it stays there. */
    @Override
    public void setScale(float scale, PointF point) {
        // The ratio is taken against the old scale, so it is read before the assignment. The old
        // scale must not be 0.
        float ratio = scale / this.scale;
        this.scale = scale;
        layoutPages();
        if (point != null) {
            // The wrapper needs its new size before scrollTo clamps to it.
            validate();
            // Keeps the content under the point in place. Example: scroll 100, point 200, ratio 2
            // gives (100 + 200) * 2 - 200 = 400, and scrollTo then clamps it.
            scrollView.scrollTo(Math.round((scrollView.getScrollX() + point.x) * ratio - point.x),
                    Math.round((scrollView.getScrollY() + point.y) * ratio - point.y));
        }
    }

    /** A double tap: from the fit width to twice that, and from any other scale back. */
    @Override
    public void zoomAt(PointF point) {
        // An exact float comparison: any scale not exactly the fit scale goes back to fit.
        setScale(scale == getFitScale() ? getFitScale() * 2 : getFitScale(), point);
    }

    @Override
    public VIEW_MODE getViewMode() {
        return viewMode;
    }

    @Override
    public View getPageContainer() {
        return scrollView;
    }

    @Override
    public boolean canPaste() {
        return false;
    }

    public PageScrollView getCurrScrollView() {
        return scrollView;
    }

    public ViewGroup getCurrScrollWrapper() {
        return pageWrapper;
    }

    public int getPageCount() {
        return pageViews.length;
    }

    public PDFPageView getPageView(int index) {
        return pageViews[index];
    }
}
