/*
 * Horizontal picker of camera types built on a RecyclerView whose list holds a padding item, the
 * shot item and another padding item. Each padding item is half the screen width left over by one
 * item, so the chosen item can sit in the middle. A touch listener snaps to the nearest item when
 * the finger lifts, and selectPosition scrolls so the chosen item is centered and tells
 * ChooseTypeListener when the type changes. scrollOffset is the running sum of scroll dx and is
 * compared with (position - defaultSelection) * itemWidth to work out how far to scroll, treating
 * each item as itemWidth wide. TypeAdapter draws the shared items list with colors set by
 * updateColors for the current lightMode.
 */
package com.cyvolin.selfieplus.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lemon.faceu.common.util.DisplayUtil;
import com.cyvolin.selfieplus.R;

import java.util.ArrayList;
import java.util.List;

public class CameraTypeView extends RelativeLayout {
    Context mContext;
    RecyclerView recyclerView;
    TypeAdapter adapter;
    LinearLayoutManager layoutManager;
    ImageView tipImage;

    // the item width is a constant value in dp
    static int itemWidth = DisplayUtil.dpToPx(65);

    private List<TypeItem> items = new ArrayList<>(6);
    /**
     * Type of the selected item, compared with TypeItem.type rather than with a list index.
     */
    int currentType = 0;

    boolean lightMode = true;
    int shadowColorOn;
    int shadowColorOff;
    /**
     * Starts at 3, but buildItems overwrites it with the index of the item matching currentType,
     * which is 1 with the default list.
     */
    int currentPosition = 3;
    /**
     * Index the list is centered on when scrollOffset is 0; all scroll and snap math is measured
     * from it.
     */
    public int defaultSelection;

    Handler handler;

    int color0;
    int color1;
    int color2;
    int color3;

    LinearLayout.LayoutParams shotLayoutParams;
    // padding parameters
    LinearLayout.LayoutParams blankLayoutParams;

    /**
     * choose the camera click listener
     */
    public interface ChooseTypeListener {
        void onTypeChanged(int newType);
    }

    ChooseTypeListener chooseTypeListener;

    public void setChooseCameraTypeLsn(ChooseTypeListener lsn) {
        chooseTypeListener = lsn;
    }

    public CameraTypeView(final Context context) {
        super(context);
        init(context);
    }

    public CameraTypeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CameraTypeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    void init(Context context) {
        mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.layout_camera_type, this);
        shadowColorOn = ContextCompat.getColor(mContext, R.color.black_forty_percent);
        shadowColorOff = ContextCompat.getColor(mContext, R.color.transparent);
        recyclerView = (RecyclerView) findViewById(R.id.rv_layout_camera_type);
        tipImage = (ImageView) findViewById(R.id.iv_layout_camera_type_tip);
        handler = new Handler(Looper.getMainLooper());

        adapter = new TypeAdapter(mContext);
        layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnTouchListener(touchListener);
        recyclerView.addOnScrollListener(scrollListener);

        shotLayoutParams = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        // Padding width is half the screen left over by one item, e.g. (1080 - 195) / 2 = 442 px
        // when 65 dp is 195 px, so the item next to it starts at the center minus half its width.
        blankLayoutParams = new LinearLayout.LayoutParams((DisplayUtil.getScreenWidth() - itemWidth) / 2, LinearLayout.LayoutParams.MATCH_PARENT);

        // updateColors must run before buildItems so that color0 already holds the right color
        // when the shot item is created.
        updateColors();
        buildItems();

        // Puts the selected item's left edge one padding width from the left, which centers it.
        layoutManager.scrollToPositionWithOffset(currentPosition, (DisplayUtil.getScreenWidth() - itemWidth) / 2);
    }

    public void setDefaultSelection(int position) {
        defaultSelection = position;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    /**
     * Last selected position other than index 1; starts from currentPosition's initial value and
     * is reset by buildItems.
     */
    private int lastPosition = currentPosition;

    /**
     * Ignored while touch is disabled or for positions past the end of the list; the scroll and
     * listener call are posted to the main looper, so they run after the current touch or click
     * handling.
     */
    void selectPosition(final int position, boolean force) {
        if (!touchable) {
            return;
        }

        if (position >= items.size()) {
            return;
        }

        currentPosition = position;
        if (currentPosition != 1) {
            lastPosition = currentPosition;
        }

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Scroll needed is the target offset minus the current one: position 1 with
                // defaultSelection 1 and scrollOffset 40 gives 0 - 40, so the list moves back 40
                // px.
                int releativeScroll = (currentPosition - defaultSelection) * itemWidth;
                int finalScroll = releativeScroll - scrollOffset;
                recyclerView.smoothScrollBy(finalScroll, 0);

                int type = items.get(position).type;
                // currentType changes, and the listener hears of it, only when the new item's type
                // differs and a listener is set.
                if (currentType != type && null != chooseTypeListener) {
                    currentType = type;
                    chooseTypeListener.onTypeChanged(currentType);
                }
            }
        });
    }

    /**
     * Light mode shows the 11 dp tip icon with a 3 dp bottom margin and white titles with a
     * shadow; dark mode uses the 6 dp tip background with a 6 dp margin and dark titles with a
     * transparent shadow.
     */
    public void setLightMode(boolean light) {
        lightMode = light;
        boolean drawTipBg = !lightMode;

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tipImage.getLayoutParams();
        params.width = drawTipBg ? DisplayUtil.dpToPx(6) : DisplayUtil.dpToPx(11);
        params.height = drawTipBg ? DisplayUtil.dpToPx(6) : DisplayUtil.dpToPx(11);
        params.bottomMargin = drawTipBg ? DisplayUtil.dpToPx(6) : DisplayUtil.dpToPx(3);
        tipImage.setLayoutParams(params);
        tipImage.setBackgroundResource(drawTipBg ? R.drawable.camera_type_point : R.drawable.ic_camera_type_point);

        updateColors();

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    boolean touchable = true;

    public void setTouchAble(boolean able) {
        touchable = able;
    }

    View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning true consumes the event, so the list cannot be dragged while touch is
            // disabled.
            if (!touchable) {
                return true;
            }

            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    snapToNearestItem();
                    break;
            }

            // Returning false lets the RecyclerView still handle the drag itself.
            return false;
        }
    };

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        private int scrollState;

        @Override
        public void onScrolled(RecyclerView view, int dx, int dy) {
            super.onScrolled(view, dx, dy);
            // Sum of all dx since init; a positive value means the list has scrolled toward later
            // items.
            scrollOffset += dx;

            // Only while idle does it pull the list to the selected item's offset; drags and
            // smooth scrolls in progress are left alone.
            if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                if (scrollOffset != (currentPosition - defaultSelection) * itemWidth) {
                    int scrollDelta = (currentPosition - defaultSelection) * itemWidth - CameraTypeView.this.scrollOffset;
                    recyclerView.smoothScrollBy(scrollDelta, 0);
                }
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView view, int newState) {
            super.onScrollStateChanged(view, newState);
            scrollState = newState;
        }
    };

    /**
     * Rounds scrollOffset to whole items from defaultSelection, each band one itemWidth wide and
     * centered on an item: with 195 px items, an offset of 250 lies in (97.5, 292.5] and picks
     * defaultSelection + 1. Offsets beyond 3.5 items in either direction select nothing.
     */
    private void snapToNearestItem() {
        if (scrollOffset >= -0.5f * itemWidth && scrollOffset <= 0.5f * itemWidth) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    selectPosition(defaultSelection, false);
                }
            });
        } else if (scrollOffset < -0.5f * itemWidth && scrollOffset >= -1.5f * itemWidth) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    selectPosition(defaultSelection - 1, false);
                }
            });
        } else if (scrollOffset < -1.5f * itemWidth && scrollOffset >= -2.5f * itemWidth) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    selectPosition(defaultSelection - 2, false);
                }
            });
        } else if (scrollOffset < -2.5f * itemWidth && scrollOffset >= -3.5f * itemWidth) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    selectPosition(defaultSelection - 3, false);
                }
            });
        } else if (scrollOffset > 0.5f * itemWidth && scrollOffset <= 1.5f * itemWidth) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    selectPosition(defaultSelection + 1, false);
                }
            });
        } else if (scrollOffset > 1.5f * itemWidth && scrollOffset <= 2.5f * itemWidth) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    selectPosition(defaultSelection + 2, false);
                }
            });
        } else if (scrollOffset > 2.5f * itemWidth && scrollOffset <= 3.5f * itemWidth) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    selectPosition(defaultSelection + 3, false);
                }
            });
        }
    }

    public void selectItem(int position) {
        selectPosition(position, false);
    }

    private void setType(int position) {
        currentType = items.get(position).type;
    }

    /**
     * Does nothing when the type is already current; otherwise selects the first item with that
     * type, and a type no item has is ignored.
     */
    public void selectByType(int type) {
        if (type == currentType) {
            return;
        }

        for (int i = 0; i < items.size(); ++i) {
            if (items.get(i).type == type) {
                selectPosition(i, false);
                break;
            }
        }
    }

    void onItemClicked(int position) {
        selectPosition(position, false);
    }

    class TypeItem {
        String title;
        int type;
        int color;
        LinearLayout.LayoutParams layoutParams;

        public TypeItem(int type, String title, int color, LinearLayout.LayoutParams layoutParams) {
            this.type = type;
            this.title = title;
            this.color = color;
            this.layoutParams = layoutParams;
        }
    }

    class TypeAdapter extends RecyclerView.Adapter<TypeAdapter.TypeViewHolder> {
        Context context;
        LayoutInflater inflater;

        public TypeAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public TypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LinearLayout itemView;
            if (viewType == -1) {
                itemView = (LinearLayout) inflater.inflate(R.layout.camera_type_item_layout, parent, false);
            } else {
                itemView = (LinearLayout) inflater.inflate(R.layout.camera_type_item_layout, parent, false);
            }
            return new TypeViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(TypeViewHolder holder, int position) {
            // The first and last positions are always drawn as empty padding, whatever their item
            // holds.
            if (position == 0 || position == getItemCount() - 1) {
                bindBlankItem(holder, position);
            } else {
                bindTypeItem(holder, position);
            }

            // The shadow is applied to every cell, padding included, in the shadow color for the
            // current lightMode.
            holder.titleView.setShadowLayer(DisplayUtil.dpToPx(5), 0, 0, lightMode ? shadowColorOn : shadowColorOff);
        }

        private void bindBlankItem(TypeViewHolder holder, int position) {
            holder.titleView.setText("");
            holder.titleView.setOnClickListener(null);
            // Padding cells drop any click listener that a recycled holder may carry from a type
            // item.
            holder.titleView.setLayoutParams(blankLayoutParams);
        }

        private void bindTypeItem(final TypeViewHolder holder, final int position) {
            TypeItem item = items.get(position);
            holder.titleView.setText(item.title);
            holder.titleView.setTextColor(item.color);

            // Only the width is copied from the item's params; the rest of the inflated view's
            // layout params is kept.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.titleView.getLayoutParams();
            params.width = item.layoutParams.width;
            holder.titleView.setLayoutParams(params);

            holder.titleView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clicking the item that is already selected does nothing.
                    if (currentPosition != position) {
                        onItemClicked(position);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Padding items report -1 and the shot item 0, so RecyclerView keeps their view
            // holders in separate pools.
            return items.get(position).type;
        }

        /**
         * camera type item view holder
         */
        class TypeViewHolder extends RecyclerView.ViewHolder {
            TextView titleView;

            public TypeViewHolder(ViewGroup itemView) {
                super(itemView);
                titleView = (TextView) itemView.findViewById(R.id.camera_type_view);
            }
        }
    }

    /**
     * Picks title colors from currentType and lightMode and writes them into items of type 0 and
     * 1; padding items of type -1 keep their color, and any other currentType keeps the previous
     * colors.
     */
    private void updateColors() {
        if (currentType == 0) {
            color0 = ContextCompat.getColor(mContext, lightMode ? R.color.white : R.color.black);
            color1 = ContextCompat.getColor(mContext, lightMode ? R.color.white_eighty_percent : R.color.black_fifty_percent);
            color2 = ContextCompat.getColor(mContext, lightMode ? R.color.white_eighty_percent : R.color.black_fifty_percent);
            color3 = ContextCompat.getColor(mContext, lightMode ? R.color.white_eighty_percent : R.color.black_fifty_percent);
        } else if (currentType == 1) {
            color0 = ContextCompat.getColor(mContext, lightMode ? R.color.white_eighty_percent : R.color.black_fifty_percent);
            color1 = ContextCompat.getColor(mContext, lightMode ? R.color.white_eighty_percent : R.color.black);
            color2 = ContextCompat.getColor(mContext, lightMode ? R.color.white_eighty_percent : R.color.black_fifty_percent);
            color3 = ContextCompat.getColor(mContext, lightMode ? R.color.white_eighty_percent : R.color.black_fifty_percent);
        }

        for (TypeItem item : items) {
            if (item.type == 0) {
                item.color = color0;
            } else if (item.type == 1) {
                item.color = color1;
            }
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Rebuilds items as padding, shot, padding, then points currentPosition, defaultSelection and
     * lastPosition at the first item whose type is currentType; with no match they keep their old
     * values.
     */
    private void buildItems() {
        TypeItem item0 = new TypeItem(0, mContext.getString(R.string.str_shot), color0, shotLayoutParams);
        TypeItem firstBlankItem = new TypeItem(-1, "", 0, blankLayoutParams);
        TypeItem blankItem = new TypeItem(-1, "", 0, blankLayoutParams);
        items.clear();
        items.add(firstBlankItem);
        items.add(item0);
        items.add(blankItem);

        int j = 0;
        for (; j < items.size(); ++j) {
            if (items.get(j).type == currentType) {
                currentPosition = j;
                defaultSelection = currentPosition;
                lastPosition = currentPosition;
                break;
            }
        }
    }

    /**
     * In px; 0 stands for the list resting on defaultSelection where init placed it.
     */
    private int scrollOffset = 0;
}
