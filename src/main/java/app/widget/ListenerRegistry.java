package app.widget;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Item click, long click and focus callbacks for the TV screens' RecyclerView lists (leanback
 * grids), which unlike ListView have none of their own. D-pad centre and enter reach the click
 * listener through each row's own click handling.
 */
public class ListenerRegistry {

    public interface OnItemClickListener {
        void onItemClick(RecyclerView recyclerView, int position, View view);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(RecyclerView recyclerView, int position, View view);
    }

    public interface OnItemFocusListener {
        void onItemSelected(RecyclerView recyclerView, int position, View view, boolean hasFocus);
    }

    // Weak keys, so a registry goes away with its list when the screen is destroyed. The value is
    // weak too, since a registry holds its list; the list's own attach listener keeps it alive.
    private static final Map<RecyclerView, WeakReference<ListenerRegistry>> registries = new WeakHashMap<>();

    public OnItemClickListener clickListener;
    public OnItemLongClickListener longClickListener;
    public OnItemFocusListener focusListener;

    private final RecyclerView recyclerView;

    private ListenerRegistry(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                attach(view);
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
    }

    // The screens set the listener fields right after this call, so the rows ask for them only
    // when an event comes.
    public static ListenerRegistry of(RecyclerView recyclerView) {
        WeakReference<ListenerRegistry> entry = registries.get(recyclerView);
        ListenerRegistry registry = entry == null ? null : entry.get();
        if (registry == null) {
            registry = new ListenerRegistry(recyclerView);
            registries.put(recyclerView, new WeakReference<>(registry));
        }
        return registry;
    }

    private void attach(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = recyclerView.getChildAdapterPosition(v);
                if (clickListener != null && position != RecyclerView.NO_POSITION) {
                    clickListener.onItemClick(recyclerView, position, v);
                }
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int position = recyclerView.getChildAdapterPosition(v);
                return longClickListener != null && position != RecyclerView.NO_POSITION
                        && longClickListener.onItemLongClick(recyclerView, position, v);
            }
        });
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                int position = recyclerView.getChildAdapterPosition(v);
                if (focusListener != null && position != RecyclerView.NO_POSITION) {
                    focusListener.onItemSelected(recyclerView, position, v, hasFocus);
                }
            }
        });
    }
}
