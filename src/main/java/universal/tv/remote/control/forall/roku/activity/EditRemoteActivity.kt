/*
 * Reads a RemoteControl from the remote_control extra and prefills its name for editing. A rename
 * is saved under a key derived from the remote's name as brand data gives it.
 */
package universal.tv.remote.control.forall.roku.activity

import android.widget.Button
import android.widget.EditText
import universal.tv.remote.control.forall.roku.R
import universal.tv.remote.control.forall.roku.base.BaseStatusBarActivity
import universal.tv.remote.control.forall.roku.entity.RemoteControl
import unnamed.LocalPrefs

/**
 * Shows the remote that worked, its name editable. Save keeps a non-empty name for that remote
 * in LocalPrefs and closes the screen.
 */
class EditRemoteActivity : BaseStatusBarActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_edit_remote
    }

    override fun initView() {
        super.initView()
        // The cast throws when the extra is missing, so every caller has to pass a RemoteControl.
        val remote = intent.getSerializableExtra("remote_control") as RemoteControl
        val nameEdit = findViewById<EditText>(R.id.name_et)
        nameEdit.setText(remote.name)
        findViewById<Button>(R.id.btn_save).setOnClickListener {
            val name = nameEdit.text.toString().trim()
            if (name.isNotEmpty()) {
                // The key comes from the remote's own name, e.g. remote_name_abc for a remote
                // called abc, so renaming never changes the key. A blank entry keeps the screen
                // open.
                LocalPrefs.putString(this, "remote_name_" + remote.name, name)
                finish()
            }
        }
    }
}
