/*
 * Asks the user to confirm deleting one album picture or clip, and performs the deletion. The
 * constructor stores the item, its list position and the parent screen, then installs the inflated
 * layout. onCreate looks up the views and picks the title from whether the item is an image. The
 * OK handler deletes the media file, removes the row from the parent list and dismisses the
 * dialog.
 */
package com.solbevex.uccam.mainframe;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sosocam.storage.ALBUM_ITEM;
import com.sosocam.storage.Storage;
import com.solbevex.uccam.R;

public class DeleteAlbumFileDialog extends AlertDialog {

    // 删除相册文件对话框
    private Button ok;
    private TextView delete_album_title;     //删除文件／删除图片

    private ALBUM_ITEM  m_item;         //待删除文件信息
    /**
     * Index of the item in the parent's list, passed back unchanged to m_parent.delete.
     */
    private int m_position;

    private AlbumFileListActivity m_parent;     //相册列表界面

    public DeleteAlbumFileDialog(AlbumFileListActivity context, ALBUM_ITEM item, int position) {
        super(context);
        m_parent                = context;
        m_item                  = item;
        m_position              = position;

        setTitle("");
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view               = inflater.inflate(R.layout.album_delete_dialog, null,false);
        setView(view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 点击确认删除录像／图片
        delete_album_title = findViewById(R.id.delete_album_title);
        if(m_item.getImage()){
            delete_album_title.setText(R.string.delete_image);
        } else {
            delete_album_title.setText(R.string.delete_clip);
        }

        ok = findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Android N and later delete through the item's uri; older versions delete by file
                // path.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                    Storage.delete_media(m_item.uri);
                } else {
                    Storage.delete_local_records_list_file2(m_item.getPath());
                }

                // The parent list is updated only after the storage call returns, so the row
                // disappears once the file is gone.
                m_parent.delete(m_position);

                DeleteAlbumFileDialog.this.dismiss();
            }
        });
    }

}
