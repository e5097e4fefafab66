/*
 * Confirmation dialog for deleting one recorded clip from a camera's TF card file list. The
 * constructor inflates album_delete_dialog and keeps the view; onCreate installs it, sets the
 * title to delete_clip, and wires the ok button. Pressing ok calls the parent's delete with the
 * stored list position and then dismisses. The TF record listener callback does nothing.
 */
package com.solbevex.uccam;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sosocam.ipcam.IPCam;
import com.solbevex.uccam.mainframe.CamTFCardFileListActivity;

import java.util.ArrayList;

public class DeleteTfFileDialog extends AlertDialog implements IPCam.list_tf_record2_listener{
	
	private CamTFCardFileListActivity m_parent;
	private IPCam.list_tf_record2_listener.TF_RECORD2_INFO m_item;
	/**
	 * Index into the parent's file list that is passed to delete when the user confirms.
	 */
	private int m_position;
	
	private View group;
	private TextView delete_album_title;
	
	private Button ok;

	public DeleteTfFileDialog(CamTFCardFileListActivity parent, IPCam.list_tf_record2_listener.TF_RECORD2_INFO item, int position) {
		super(parent);
		
		m_parent = parent;
		m_item = item;
		m_position = position;
		
		this.setTitle("");
		// Sets a white window background behind the custom content.
		this.getWindow().setBackgroundDrawableResource(
				android.R.color.white);
		LayoutInflater inflater = (LayoutInflater)parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);   
		group = inflater.inflate(R.layout.album_delete_dialog, null, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setContentView in onCreate replaces the whole AlertDialog content with the inflated
		// view, rather than placing it inside the standard frame.
		setContentView(group);		
		
		delete_album_title = (TextView)findViewById(R.id.delete_album_title);
		delete_album_title.setText(R.string.delete_clip);
		
		ok = (Button)findViewById(R.id.ok);
		ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The parent performs the deletion before this dialog closes.
				m_parent.delete(m_position);
				dismiss();
			}
		});
		
	}
	
	@Override
	public void on_list_tf_record2_result(IPCam ipcam, IPCam.ERROR error, ArrayList<IPCam.list_tf_record2_listener.TF_RECORD2_INFO> info) {
		
	}

}
