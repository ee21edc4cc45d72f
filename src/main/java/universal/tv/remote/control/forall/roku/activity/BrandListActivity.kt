/*
 * Parses the bundled JSON into Brand objects with Gson and lists only their names. A tap starts
 * RemoteControlTestActivity with the chosen Brand and with the new_user flag this screen received,
 * which is false when the extra is absent.
 */
package universal.tv.remote.control.forall.roku.activity

import android.content.Intent
import android.widget.ArrayAdapter
import android.widget.ListView
import com.google.gson.Gson
import java.io.InputStreamReader
import universal.tv.remote.control.forall.roku.R
import universal.tv.remote.control.forall.roku.base.BaseStatusBarActivity
import universal.tv.remote.control.forall.roku.entity.Brand

/**
 * Lists the brands that ship with the app (assets/brands.json); a tap opens the test page for
 * that brand.
 */
class BrandListActivity : BaseStatusBarActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_brand_list
    }

    override fun initView() {
        super.initView()
        val newUser = intent.getBooleanExtra("new_user", false)
        // The use block closes the reader even when Gson throws while parsing.
        val brands = InputStreamReader(assets.open("brands.json")).use {
            Gson().fromJson(it, Array<Brand>::class.java)
        }
        val list = findViewById<ListView>(R.id.brand_list)
        // Rows keep the array's order, so a row's position indexes the same Brand in brands.
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, brands.map { it.name })
        list.setOnItemClickListener { _, _, position, _ ->
            val intent = Intent(this, RemoteControlTestActivity::class.java)
            // Brand is Parcelable, so the whole object travels in the extra.
            intent.putExtra("BRAND", brands[position])
            intent.putExtra("new_user", newUser)
            startActivity(intent)
        }
    }
}
