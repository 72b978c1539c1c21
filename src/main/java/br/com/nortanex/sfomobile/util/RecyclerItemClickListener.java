/*
 * Turns touches on a RecyclerView into item click and long-click callbacks, each with the adapter
 * position of the row under the finger. A GestureDetector sees every intercepted event. A
 * completed single tap is reported and consumed from onInterceptTouchEvent, while a long press is
 * reported from the detector's own onLongPress.
 */
package br.com.nortanex.sfomobile.util;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

   private  OnItemClickListener mListener;
    /**
     * Because it extends AdapterView.OnItemClickListener, implementers must also supply that
     * interface's four-argument onItemClick.
     */
    public  interface OnItemClickListener extends AdapterView.OnItemClickListener {
        public abstract void onItemClick(View view, int position);
        public abstract void onLongItemClick(View view, int position);

    }




    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
        View childview = recyclerView.findChildViewUnder(motionEvent.getX(),motionEvent.getY());
        // onSingleTapUp returns true, so the detector reports true on the finger-up of a tap. Only
        // then is the click sent and the event consumed; other events pass on to the list.
        if (childview != null && mListener!= null && mGestureDetector.onTouchEvent(motionEvent)){
            // getChildAdapterPosition can return RecyclerView.NO_POSITION (-1) while the adapter's
            // data is changing.
            mListener.onItemClick(childview, recyclerView.getChildAdapterPosition(childview));
        return true;

        }

        return false;
    }

    GestureDetector mGestureDetector;
    public RecyclerItemClickListener(Context context, final RecyclerView recyclerView,OnItemClickListener listener){
    mListener = listener;
    mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener(){

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return true;
        }
        public  void onLongPress(MotionEvent e){
            View childview = recyclerView.findChildViewUnder(e.getX(),e.getY());
            if (childview!=null && mListener!=null){
                mListener.onLongItemClick(childview,recyclerView.getChildAdapterPosition(childview));
            }
        }
    });


    }





    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean b) {

    }
}
