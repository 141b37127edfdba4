/*
 * A list adapter for chat rows that keeps its own message list alongside the base adapter's list.
 * Each row is inflated from a left or right layout depending on who sent the message. A row shows
 * either a picture loaded with Glide, with an upload progress bar or retry icon, or a plain text
 * body. Every row gets an owner circle with initials. Callers record per-position upload state
 * through setLoadingStatus and setFailedSendList. The retry icon posts the message back onto the
 * BusStation bus.
 */
package com.galviren.controls;

import android.content.Context;
import android.graphics.Point;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.beldero.beldero1.R;
import com.galviren.library.domain.ChatMessage;
import com.galviren.library.domain.LoginInfoApp;
import com.galviren.library.utilities.KeyTranslateManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChatRowsAdapter extends ArrayAdapter<ChatMessage> {
    private static final String TAG = "ChatRows";

    /**
     * getCount and getItem read this list, so only messages added through add() are shown.
     */
    private List<ChatMessage> messages = new ArrayList<>();
    private Context mContext;
    /**
     * Maps row position to whether its picture upload is still in progress; positions never set
     * keep the layout's default visibility.
     */
    private final HashMap<Integer, Boolean> loadingStatusList = new HashMap<>();
    /**
     * Maps row position to a send flag; a stored false shows the retry icon once loading has
     * stopped.
     */
    private final HashMap<Integer, Boolean> failedSendList = new HashMap<>();


    public ChatRowsAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        mContext = context;
    }

    @Override
    public void add(ChatMessage object) {
        // Adds to both the local list and the base adapter so that their contents match.
        messages.add(object);
        super.add(object);
    }

    public void setLoadingStatus(int index, boolean status) {
        loadingStatusList.put(index, status);
    }

    public void setFailedSendList(int index, boolean status) {
        failedSendList.put(index, status);
    }

    @Override
    public int getCount() {
        return this.messages.size();
    }

    @Override
    public ChatMessage getItem(int index) {
        return this.messages.get(index);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        //convertView Doctor Left
        //convertView Client Right
        final ChatMessage chatMessage = getItem(position);
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh view replaces any recycled convertView, so the row layout always matches the
        // message side.
        if (chatMessage.left)
            convertView = inflater.inflate(R.layout.mc_row_chat_left, parent, false);
        else
            convertView = inflater.inflate(R.layout.mc_row_chat_right, parent, false);

        // The freshly inflated view normally carries no ViewHolder tag, so the holder is built
        // from its child views below.
        if (convertView != null && convertView.getTag() instanceof ViewHolder) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder();
            holder.wrapper = (RelativeLayout) convertView
                    .findViewById(R.id.wrapper);
            holder.messageOwner = (TextView) convertView.findViewById(R.id.comment_owner);
            holder.messageBody = (TextView) convertView.findViewById(R.id.comment);
            holder.messagePic = (ImageView) convertView.findViewById(R.id.imgPhotoSendVC);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBarEnvioFoto);
            holder.retryIcon = convertView.findViewById(R.id.icon_retry_send_photo);
        }

        // Stores the row position on the message before it can be posted again for retry.
        chatMessage.setChatPosition(position);

        // Picture rows need a non-null info with a non-empty path; anything else falls through to
        // the text display.
        if (chatMessage.info != null && !"".equals(chatMessage.info.getPath())) {
            Log.d(TAG, "Picture path: " + chatMessage.info.getPath());
            Log.d(TAG, "Text: " + chatMessage.comment);
            holder.messagePic.setVisibility(View.VISIBLE);
            holder.messageBody.setVisibility(View.GONE);
            // Glide loads the path scaled to 240 by 240 into the picture view.
            Glide.with(parent
                    .getContext()).load(chatMessage.info.getPath()).override(240, 240).into(holder.messagePic);
            // Progress and retry visibility change only for positions with a recorded loading
            // state.
            if (loadingStatusList != null && loadingStatusList.containsKey(position)) {
                //se verifica si la foto ha sido cargada
                Log.d(TAG, "Loading status list: " + loadingStatusList.toString());
                Log.d(TAG, "Picture " + position + " loading: " + loadingStatusList.get(position));
                // When loading has finished, the progress bar hides, and the retry icon appears
                // only when the send flag is stored as false.
                if (!(loadingStatusList.get(position))) {
                    holder.progressBar.setVisibility(View.GONE);
                    if (failedSendList.containsKey(position) && !(failedSendList.get(position))) {
                        holder.retryIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Posting the message to the bus hands it to whatever subscriber
                                // resends it.
                                BusStation.getBus().post(chatMessage);
                            }
                        });
                        holder.retryIcon.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.retryIcon.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.VISIBLE);
                }
            }
            // The holder is attached as a tag only on picture rows.
            convertView.setTag(holder);
        } else {
            // Text rows hide every picture-related widget, which is needed because the same holder
            // fields back both kinds of row.
            holder.retryIcon.setVisibility(View.GONE);
            holder.messagePic.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);
            holder.messageBody.setVisibility(View.VISIBLE);
            Log.d(TAG, "Setting text..");
            holder.messageBody.setText(chatMessage.comment);
        }

        final WindowManager manager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        final Display display = manager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        final int width = size.x;
        // Caps the text width at 75% of the display width; a 1080px-wide display gives a 810px
        // limit.
        int width75Percent = (int) (width * .75);
        holder.messageBody.setMaxWidth(width75Percent);
//set drawable circle and initials by sender
        if (chatMessage.left) {
            // Left rows use the doctor circle and the siglas_chat string, unless
            // KeyTranslateManager reports the especialidad termino case, which supplies its own
            // "chat" initials.
            holder.messageOwner.setBackgroundResource(R.drawable.vc_chat_circle_doctor);
            final String siglas = getContext().getString(R.string.siglas_chat);
            String sigla = (KeyTranslateManager.isEspecialidadTermino()) ? KeyTranslateManager.getMessageForSiglasTermino("chat") : siglas;
            holder.messageOwner.setText(sigla);
        } else {
            // Right rows show the first letters of the logged-in user's nombre and apellido;
            // charAt(0) needs both to be non-empty.
            char primerNombre = LoginInfoApp.getInstance().getLoginInfo().nombre.charAt(0);
            char primerApellido = LoginInfoApp.getInstance().getLoginInfo().apellido.charAt(0);
            final String sigla = primerNombre + "" + primerApellido;
            holder.messageOwner.setBackgroundResource(R.drawable.vc_chat_circle_pacient);
            holder.messageOwner.setText(sigla);
        }
        return convertView;
    }

    /**
     * Caches the row's child views; retryIcon is an ImageButton so it can take its own click
     * listener.
     */
    public class ViewHolder {
        RelativeLayout wrapper;
        TextView messageOwner;
        TextView messageBody;
        ImageView messagePic;
        ProgressBar progressBar;
        ImageButton retryIcon;
    }


}
