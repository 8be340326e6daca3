/*
 * Adds pull-down-to-refresh and tap-to-load-more to a ListView. A header view is hidden above the
 * list by a negative top padding. Touch events move that padding with the finger, and a release
 * far enough down shows a loading state and calls the delegate's startFresh. Tapping the footer
 * calls startLoadMore. The isLoading and isLoadingMore flags block repeat requests until the owner
 * calls onRefreshComplete or onLoadingMoreComplete, and scroll callbacks only record the first
 * visible row, which decides whether a drag may pull the header.
 */
package com.calretro.dragtorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calretro.socsfeed.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RefreshableListView extends ListView implements AbsListView.OnScrollListener {

    private float deltaY;
    private float startY;
    /**
     * Set on ACTION_DOWN only when the list is at or near its top; MOVE and UP ignore the gesture
     * when it is false.
     */
    private boolean pullArmed;

    /**
     * True from the start of a refresh until onRefreshComplete; while it is set, drags do not move
     * the header.
     */
    private boolean isLoading;
    /**
     * Holds STATE_PULL_TO_REFRESH or STATE_RELEASE_TO_UPDATE, so the header text changes only when
     * the threshold is crossed, not on every move event.
     */
    private int currentState;
    /**
     * Pixels of padding: a top padding of -HEADER_HEIGHT hides the header, and HEADER_TOP shows it
     * while loading.
     */
    private final int HEADER_HEIGHT = 160;
    private final int HEADER_TOP = 10;
    private final int STATE_PULL_TO_REFRESH = 0;
    private final int STATE_RELEASE_TO_UPDATE = 1;

    private RotateAnimation rotateAnimation;
    private RotateAnimation reverseRotateAnimation;

    private RelativeLayout footerLayout;
    private ProgressBar footerProgressBar;
    private boolean isLoadingMore;
    /**
     * First visible adapter position from onScroll; position 0 is the header itself, since it is
     * added as a header view.
     */
    private int topRowIndex = 0;

    private RelativeLayout headerRelativeLayout;
    private ProgressBar progressBar;
    private TextView headerTextView;
    private TextView lastUpdateDateTextView;

    private RefreshableInterface refreshDelegate;

    public RefreshableListView(Context context) {
        super(context);
        init(context);
    }

    public RefreshableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Must be called when a refresh finishes, or later pulls stay ignored. It hides the header
     * again, resets its text and stamps the time.
     */
    public void onRefreshComplete(){
        progressBar.setVisibility(View.GONE);
        headerRelativeLayout.setPadding(headerRelativeLayout.getPaddingLeft(),HEADER_HEIGHT*(-1),0, headerRelativeLayout.getPaddingBottom());

        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy HH:mm:ss");
        String date = dateFormat.format(new Date());
        lastUpdateDateTextView.setText("Last Updated: " + date);
        headerTextView.setText(R.string.pull_to_refresh);
        currentState = STATE_PULL_TO_REFRESH;
        isLoading = false;
    }

    /**
     * Puts the header into its loading state in code, with the same steps as a release past the
     * threshold, and calls startFresh when a delegate is set.
     */
    public void onRefreshStart(){
        headerRelativeLayout.setPadding(headerRelativeLayout.getPaddingLeft(),HEADER_TOP,0, headerRelativeLayout.getPaddingBottom());
        headerTextView.setText(R.string.loading);
        progressBar.setVisibility(View.VISIBLE);
        isLoading = true;
        if (refreshDelegate!= null){
            refreshDelegate.startFresh();
        }
    }

    /**
     * The delegate may be null; then refresh and load-more only change the views.
     */
    public void setOnRefresh(RefreshableInterface refreshDelegateObject){
        this.refreshDelegate = refreshDelegateObject;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // This class registers itself as the scroll listener in init, so this keeps topRowIndex
        // current for the ACTION_DOWN check.
        topRowIndex = firstVisibleItem;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch(event.getAction()){
            case MotionEvent.ACTION_DOWN:
                startY = event.getY();
                // Index 0 or 1 means the header or the first item is the top row, so a pull may
                // begin.
                if (topRowIndex <= 1){
                    pullArmed = true;
                }else{
                    pullArmed = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                if(isLoading == false && pullArmed == true){
                    // Top padding is deltaY minus HEADER_HEIGHT, so a refresh starts only after a
                    // drag of at least 2 * 160 = 320 pixels; a shorter drag snaps the header back
                    // to -160.
                    if (headerRelativeLayout.getPaddingTop() < HEADER_HEIGHT){
                        headerRelativeLayout.setPadding(headerRelativeLayout.getPaddingLeft(),HEADER_HEIGHT*(-1),0, headerRelativeLayout.getPaddingBottom());
                    }else{
                        headerRelativeLayout.setPadding(headerRelativeLayout.getPaddingLeft(),HEADER_TOP,0, headerRelativeLayout.getPaddingBottom());
                        headerTextView.setText(R.string.loading);
                        progressBar.setVisibility(View.VISIBLE);
                        isLoading = true;
                        if (refreshDelegate!= null){
                            refreshDelegate.startFresh();
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if(isLoading == false && pullArmed == true){
                    // The header follows the finger as it is pulled down
                    deltaY = event.getY() - startY;
                    Log.d("debug", String.valueOf(deltaY));
                    // Example: startY 100 and a current y of 500 give a deltaY of 400 and a top
                    // padding of 240, which is at least 160, so the state flips to release.
                    headerRelativeLayout.setPadding(headerRelativeLayout.getPaddingLeft(),((int) deltaY ) - HEADER_HEIGHT,0, headerRelativeLayout.getPaddingBottom());
                    // The currentState checks limit the text to one change each time the threshold
                    // is crossed.
                    if (headerRelativeLayout.getPaddingTop() >= HEADER_HEIGHT && currentState == STATE_PULL_TO_REFRESH){
                        currentState = STATE_RELEASE_TO_UPDATE;
                        headerTextView.setText(R.string.release_to_refresh);
                    }else if(headerRelativeLayout.getPaddingTop() < HEADER_HEIGHT && currentState == STATE_RELEASE_TO_UPDATE){
                        currentState = STATE_PULL_TO_REFRESH;
                        headerTextView.setText(R.string.pull_to_refresh);
                    }
                }
                break;
        }
        // The event is passed on for every action, so the list keeps its normal scrolling while
        // the header padding changes alongside it.
        return super.onTouchEvent(event);
    }

    /**
     * Called from both constructors, so the header, footer and animations exist before any public
     * method uses them.
     */
    private void init(Context context){
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        headerRelativeLayout = (RelativeLayout) inflater.inflate(R.layout.refresh_header_view,null);
        progressBar = headerRelativeLayout.findViewById(R.id.head_progressBar);
        headerTextView = headerRelativeLayout.findViewById(R.id.head_tipsTextView);
        headerTextView.setText(R.string.pull_to_refresh);
        lastUpdateDateTextView = headerRelativeLayout.findViewById(R.id.head_lastUpdatedDateTextView);
        lastUpdateDateTextView.setText("");
        // The header starts hidden: a padding of -HEADER_HEIGHT pushes it above the top of the
        // list.
        headerRelativeLayout.setPadding(headerRelativeLayout.getPaddingLeft(),HEADER_HEIGHT*(-1),0, headerRelativeLayout.getPaddingBottom());
        // isSelectable false keeps the header from being selected or clicked as a list item.
        addHeaderView(headerRelativeLayout, null, false);

        footerLayout = (RelativeLayout) inflater.inflate(R.layout.refresh_footer_view, null);
        footerProgressBar = footerLayout.findViewById(R.id.footer_progressBar);
        // The footer is added as non-selectable, so taps on it are handled by this listener rather
        // than by an item click.
        footerLayout.setOnClickListener(loadMoreClickListener);
        addFooterView(footerLayout, null, false);
        isLoadingMore = false;

        currentState = STATE_PULL_TO_REFRESH;
        setOnScrollListener(this);
        // Builds two rotations about the view centre: a 250 ms turn to -180 degrees and a 1 ms
        // turn back, and both hold their end angle.
        rotateAnimation = new RotateAnimation(0, -180,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(250);
        rotateAnimation.setFillAfter(true);

        reverseRotateAnimation = new RotateAnimation(-180, 0,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        reverseRotateAnimation.setInterpolator(new LinearInterpolator());
        reverseRotateAnimation.setDuration(1);
        reverseRotateAnimation.setFillAfter(true);

    }

    private View.OnClickListener loadMoreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Taps are ignored while a load-more is pending; onLoadingMoreComplete clears the
            // flag.
            if (isLoadingMore == false){
                isLoadingMore = true;
                footerProgressBar.setVisibility(View.VISIBLE);
                if (refreshDelegate!= null){
                    refreshDelegate.startLoadMore();
                }
            }
        }
    };

    /**
     * The owner must call this after startLoadMore finishes, or later footer taps are ignored.
     */
    public void onLoadingMoreComplete(){
        footerProgressBar.setVisibility(View.GONE);
        isLoadingMore = false;
    }
}
