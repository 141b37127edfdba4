/*
 * Shows the answer choices of the current survey question as list rows, and handles a tap on a
 * row. A tap saves the chosen answer through a background task, then either loads the next
 * question into the screen or, after the last question, prepares the thank-you screen. That screen
 * is started only once the save returns. Progress is shared through static fields of
 * InquiryActivity: the question list, the answered count, the shared adapter and list view, and a
 * row width. The count is raised before the save task starts, so the task finds the answered
 * question at count minus one.
 */
package com.galviren.controls.validation;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldero.beldero1.R;
import com.beldero.beldero1.ui.InquiryActivity;
import com.beldero.beldero1.ui.InquiryThankActivity;
import com.galviren.controls.ProgressDialog;
import com.galviren.library.domain.EncuestaApp;
import com.galviren.library.domain.PreguntaEncuesta;
import com.galviren.library.domain.ResultData;
import com.galviren.library.log.LogManager;
import com.galviren.library.service.source.SalesForceService;
import com.galviren.utilities.QuestionMarker;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AnswerRowAdapter extends ArrayAdapter<InquiryActivity.Answer> {
    /**
     * getCount and getItem read this list rather than the base adapter's storage, so whatever is
     * in it is what the list shows; add fills it and the base storage together.
     */
    private List<InquiryActivity.Answer> answers = new ArrayList<>();
    private LinearLayout wrapper;
    private TextView number;
    private TextView text;
    private QuestionMarker questionMarker;
    AnswerRowAdapter adapterAnwswer;
    Context aContext;
    public ProgressDialog progressDialog;
    /**
     * Last position handed to getView; each click listener copies it at creation, because the
     * field itself is overwritten for every row.
     */
    private int pos;
    /**
     * Set to true only when the save response carries a true PedirRatings value; otherwise it
     * stays unset and is passed on to the thank-you screen as it is.
     */
    private Boolean isPedirRatingFinal;

    /**
     * Bound to the main looper, so the delayed runnable runs on the UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    Runnable r;


    @Override
    public void add(InquiryActivity.Answer object) {
        answers.add(object);
        super.add(object);
    }

    public AnswerRowAdapter(Context context, int textViewResourceId, QuestionMarker questionMarker) {
        super(context, textViewResourceId);
        aContext = context;
        this.questionMarker=questionMarker;
    }

    @Override
    public int getCount() {
        return this.answers.size();
    }

    @Override
    public InquiryActivity.Answer getItem(int index) {
        return this.answers.get(index);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row;
        LayoutInflater inflater = (LayoutInflater)this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        row = inflater.inflate(R.layout.answer_row_layout, parent, false);
        wrapper = (LinearLayout)row.findViewById(R.id.labelAnswer);
        pos=position;
        wrapper.setOnClickListener(new View.OnClickListener() {
            // Copies pos while this row's listener is built, so each row keeps its own position.
            final int answerPosition = pos;
            @Override
            public void onClick(View v) {
                // Reset so the next question's longest answer sets the width from zero.
                InquiryActivity.maxSize=0;
                InquiryActivity.positionAnswer=answerPosition;
                InquiryActivity.questionCount++;
                InsertOperation insertOperation = new InsertOperation();
                // The score is counted from the bottom of the list: with 4 answers, tapping row 0
                // sends 4 and tapping row 3 sends 1. The count was raised just before this call,
                // which is why the task looks up the question at count minus one.
                insertOperation.execute("" + (answers.size() - answerPosition), answers.get(answerPosition).getText());
                // Show the next question if any remain
                if (InquiryActivity.questionCount+1<=InquiryActivity.questionList.size()) {
                    InquiryActivity.adapterAnwswer.clean();
                    PreguntaEncuesta preguntaEncuesta = InquiryActivity.questionList.get(InquiryActivity.questionCount);
                    InquiryActivity.questionTextView.setText(preguntaEncuesta.Pregunta);
                    questionMarker.refreshCurrentQuestionMarker(InquiryActivity.questionCount,InquiryActivity.questionList.size());
                    if(preguntaEncuesta.PreguntaConEscala){
                        ArrayList<String> arrayList = preguntaEncuesta.getRespuestasArrayList();
                        // Scale answers are numbered from the count down, e.g. 4, 3, 2, 1,
                        // matching the score the click handler sends for each row.
                        int cantidad = arrayList.size();
                        for (String item: arrayList ) {
                            InquiryActivity.Answer answer=new InquiryActivity.Answer();
                            answer.setNumber(cantidad--);
                            answer.setText(item);
                            if(item.length()>InquiryActivity.maxSize){
                                InquiryActivity.maxSize=item.length();
                            }
                            InquiryActivity.adapterAnwswer.add(answer);
                        }
                    }else{
                        for (String item: preguntaEncuesta.getRespuestasArrayList() ){
                            InquiryActivity.Answer answer=new InquiryActivity.Answer();
                            answer.setNumber(0);
                            answer.setText(item);
                            if(item.length()>InquiryActivity.maxSize){
                                InquiryActivity.maxSize=item.length();
                            }
                            InquiryActivity.adapterAnwswer.add(answer);
                        }
                    }

                    int i=InquiryActivity.questionCount;
                    // Converts the longest answer's character count to a width in pixels: 10
                    // characters gives (11 * 40) + 30 = 470.
                    InquiryActivity.maxSize=((InquiryActivity.maxSize+1)*40)+30;


                    WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
                    Display display = wm.getDefaultDisplay();
                    Point size = new Point();
                    display.getSize(size);

                    // A width within 20 pixels of the screen width is cut to three quarters of it:
                    // on a 1080-pixel screen, 1060 or more becomes 810.
                    if(InquiryActivity.maxSize>=(size.x-20)){
                        InquiryActivity.maxSize=(int)(size.x*0.75);
                    }
                    wrapper.getLayoutParams().width=InquiryActivity.maxSize;
                    InquiryActivity.listViewAnswers.setAdapter(InquiryActivity.adapterAnwswer);
                }
                if (InquiryActivity.questionCount+1>InquiryActivity.questionList.size()) {

                    WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
                    Display display = wm.getDefaultDisplay();
                    Point size = new Point();
                    display.getSize(size);

                    if(InquiryActivity.maxSize>=(size.x-20)){
                        InquiryActivity.maxSize=(int)(size.x*0.75);
                    }
                    wrapper.getLayoutParams().width=InquiryActivity.maxSize;

                    Date dateLlegadaDoctor= null;
                    Date dateSalidaLlamada = null;
                    // Both visit times stay null when the adapter was not built with an
                    // InquiryActivity context.
                    if (aContext instanceof InquiryActivity) {
                        ((InquiryActivity)aContext).setLogout(true);
                        dateLlegadaDoctor = ((InquiryActivity) aContext).dateLlegadaDoctor;
                        dateSalidaLlamada = ((InquiryActivity) aContext).dateSalidaLlamada;
                    }

                    Intent myIntent = new Intent(getContext(), InquiryThankActivity.class);
                    myIntent.putExtra("dateLlegadaDoctor",dateLlegadaDoctor);
                    myIntent.putExtra("dateSalidaLlamada",dateSalidaLlamada);
                    // Started once the save finishes, so the rating flag from its response is included.
                    insertOperation.thankIntent = myIntent;
                }
            }
        });

        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        if(InquiryActivity.maxSize>=(size.x-20)){
            InquiryActivity.maxSize=(int)(size.x*0.75);
        }


        wrapper.getLayoutParams().width=InquiryActivity.maxSize;

        InquiryActivity.Answer answerObject = getItem(position);
        number = (TextView)row.findViewById(R.id.labelanswerNumber);
        text = (TextView)row.findViewById(R.id.labelanswerText);

        // Answers to questions without a scale carry number 0 and show an empty number label.
        if(answerObject.getNumber() == 0)
            number.setText("");
        else
            number.setText(answerObject.getNumber() + "");
        text.setText(answerObject.getText());

        return row;
    }

    /**
     * Only the private list is replaced, and it is what getCount reads. Rows added afterwards
     * start a fresh list.
     */
    public void clean(){
        answers = new ArrayList<>();
    }

    public void stopHandler(){
        handler.removeCallbacks( r );
    }

    public void startHandler(){
        // Each call queues another run of r 5 seconds later.
        handler.postDelayed(r, 5000L);
    }

    /**
     * Forwards to a separate linked adapter if one is set. It then removes and re-queues r, so r
     * runs only once 5 seconds have passed with no interaction.
     */
    public void onUserInteraction() {
        if (adapterAnwswer != null && adapterAnwswer != this)
            adapterAnwswer.onUserInteraction();
        stopHandler();
        startHandler();
    }

    /**
     * Saves one answer off the UI thread: it shows a progress dialog first, and on completion
     * dismisses it and starts the thank-you screen if one was attached.
     */
    private class InsertOperation extends AsyncTask<String, Void, String> {
        Intent thankIntent;

        @Override
        protected void onProgressUpdate(Void... voids) {
        }

        @Override
        protected String doInBackground(String... params) {
            // No save is attempted when count minus one points past the end of the question list.
            if(InquiryActivity.questionCount-1>=InquiryActivity.questionList.size())
                return null;

            String idPregunta = InquiryActivity.questionList.get(InquiryActivity.questionCount-1).IDPregunta;
            ResultData resultData = new ResultData<>();

            // params[0] is the score and params[1] the answer text; if either is empty the service
            // is not called and no rating flag is read.
            if(params.length > 0 && !params[0].isEmpty() && !params[1].isEmpty()) {
                resultData = SalesForceService.Cita.guardarRespuestaEncuesta(
                        EncuestaApp.getEncuestaData().idPaciente, idPregunta, EncuestaApp.getEncuestaData().idCita , params[1], Integer.parseInt(params[0]) , null);
                if(resultData != null) {
                    try {
                        if (resultData.isOk()) {
                            // The response payload is expected to hold a "data" object; a
                            // JSONException while reading it is printed and the task carries on.
                            JSONObject data = (JSONObject) ((JSONObject) resultData.getData()).get("data");
                            if (data != null && (data != null && data.get("PedirRatings") != null)) {
                                if ((Boolean) data.get("PedirRatings"))
                                    isPedirRatingFinal = true;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            System.out.println("\n Id Respuesta: "+idPregunta);

            // A failed save is sent to both the tracking log and the error log with the service's
            // message.
            if(resultData != null && !resultData.isOk()) {
                LogManager.Logger.sendLogEvent("Tracking IT", "Encuestas", resultData.message);
                LogManager.Logger.logError("ErrorEncuestas", new Exception(resultData.message));
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (thankIntent != null) {
                thankIntent.putExtra("pedirRatingFinal",isPedirRatingFinal);
                getContext().startActivity(thankIntent);
            }
        }

        @Override
        protected void onPreExecute() {
            // A new dialog is created for each save, replacing the field's earlier reference.
            progressDialog = new ProgressDialog(aContext);
            progressDialog.show();
        }
    }
}
