/*
 * A list picker dialog fragment: newInstance stores the activity, the title and the item strings,
 * each wrapped with a hanging indent. onCreateDialog inflates a title and list layout, fills the
 * list and sizes the view to the visible window. A tap sends the item's plain text to the
 * registered listener and dismisses the dialog. setListDialogListener must be called before the
 * user can tap, and withSpacing must be set before the dialog is built.
 */
package com.galviren.controls;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.LeadingMarginSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.beldero.beldero1.R;

/**
 A dialog that shows a titled list and reports the selected item
 */
public class ListSelectorDialog extends DialogFragment{
	Activity activity;
	ListSelectorDialog dialog;
	SpannableString[] items;
	String titulo;
	AlertDialog.Builder listSelector;
	ListSelectorDialogListener listener;
	public Boolean withSpacing = false;
	
	/**
	 * Items get a first-line margin of 0 and a margin of 20 on wrapped lines, so a long entry's
	 * continuation lines sit indented under its first line.
	 */
	public static ListSelectorDialog newInstance(Activity actv, String  title, String[] item){
		ListSelectorDialog dialog = new ListSelectorDialog();
		dialog.activity = actv;
		dialog.titulo = title;
		dialog.items = new SpannableString[item.length];
		for(int i = 0; i < item.length;i++)
			dialog.items[i] = createIndentedText(item[i], 0, 20);
		return dialog;
	}

	public void setListDialogListener(ListSelectorDialogListener listen){
		this.listener = listen;
	}
	
	public interface ListSelectorDialogListener{
		public void setItemSelected(String item);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		super.onCreateDialog(savedInstanceState);
		// When the framework recreates the fragment it uses the no-argument constructor, so the
		// fields set by newInstance are empty; the activity then comes from getActivity().
		if(this.activity == null){
			this.activity = getActivity();
		}

		listSelector = new AlertDialog.Builder(activity);
		LayoutInflater inflater = activity.getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.listdialogtitle, null);
		TextView tituloView = (TextView)dialogView.findViewById(R.id.titulo_listdialog);
		tituloView.setText(titulo);
		ListView list = (ListView)dialogView.findViewById(R.id.list_item_dialog);
		// withSpacing picks between two row layouts; both must contain the TextActivated text view
		// the adapter writes into.
		if(activity != null && items != null)
			list.setAdapter(new ArrayAdapter<SpannableString>(activity,(withSpacing) ?R.layout.itemdialog_slots : R.layout.itemdialog, R.id.TextActivated, items));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// toString() drops the indent span, so the listener receives the original string
				// passed to newInstance.
				listener.setItemSelected(items[position].toString());
				dismiss();
			}
		});
		Rect displayRectangle = new Rect();
		Window window = this.activity.getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
		
		// The dialog content is at least 70% of the visible display width; for example, a
		// 1080-pixel frame gives a minimum of 756.
		dialogView.setMinimumWidth((int) (displayRectangle.width() * 
                0.7f));
		listSelector.setView(dialogView);
		return listSelector.create();
		
	}
	static SpannableString createIndentedText(String text, int marginFirstLine, int marginNextLines) {
	    SpannableString result = new SpannableString(text);
	    result.setSpan(new LeadingMarginSpan.Standard(marginFirstLine, marginNextLines), 0, text.length(), 0);
	    return result;
}
	@Override 
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    // The Dialog already exists here because onCreateDialog runs before onCreateView.
	    getDialog().setCanceledOnTouchOutside(true);

	    return super.onCreateView(inflater, container, savedInstanceState);
	} 
	@Override
	public void show(FragmentManager manager, String tag) {
	    // Committing while allowing state loss, and ignoring IllegalStateException, lets show be
	    // called after the activity has saved its state without a crash; in that case the dialog
	    // may simply not appear.
	    try {
	        FragmentTransaction ft = manager.beginTransaction();
	        ft.add(this, tag);
	        ft.commitAllowingStateLoss();
	    } catch (IllegalStateException ignored) {
	    }
	}
	
}
