/*
 * Lets the user pick a carrier and returns the choice as JSON in the result intent under
 * EXTRA_CARRIER. Carriers passed in as a JSON array under EXTRA_RECOMMENDED_CARRIERS go into
 * presenter.carriers and are listed ahead of presenter.sortedCarriers, with a section index
 * marking where the second group starts. onCreate must inject, attach the view and load that extra
 * before setupViews, because the adapter's list and section index are read from
 * presenter.carriers. The search field shows only sortedCarriers filtered by a case-insensitive
 * title match, and closing the search restores the combined list with its section index.
 */
package com.solsarix.parcel.tracker.ui.delivery.select_carrier

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.solsarix.parcel.tracker.R
import com.solsarix.parcel.tracker.domain.entity.Carrier
import com.solsarix.parcel.tracker.ui.base.BaseActivity
import javax.inject.Inject
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import app.base.BaseView
import icons.CarrierIconRegistry
import app.carrier.viewmodel.CarrierViewModel
import carrierlist.CarrierAdapter
import carrierlist.CarrierSelectionListener
import com.solsarix.parcel.tracker.util.DividerDecoration

class SelectCarrierActivity : BaseActivity(), BaseView {

  /**
   * Set by injectSelectCarrier in initViewModel; reading it earlier throws because it is lateinit.
   */
  @Inject
  lateinit var presenter: CarrierViewModel
  @Inject
  lateinit var carrierIcons: CarrierIconRegistry

  // UI
  lateinit var toolbar: Toolbar
  lateinit var tilSearch: TextInputLayout
  lateinit var etSearch: TextInputEditText
  lateinit var recyclerView: RecyclerView

  /**
   * Created in setupViews; the text watcher, showSearch and resetSearch all call updateCarriers on
   * it, so they rely on setupViews having run.
   */
  lateinit var adapter: CarrierAdapter

  override fun attachPresenterView() {
    super.attachPresenterView()
    presenter.attachView(this)
  }

  override fun onReleaseResources() {
    super.onReleaseResources()
    presenter.detachView()
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_select_carrier)

    toolbar = findViewById(R.id.toolbar)
    setSupportActionBar(toolbar)

    supportActionBar!!.apply {
      setHomeAsUpIndicator(R.drawable.ic_back)
      setDisplayHomeAsUpEnabled(true)
    }
    setActionBarTitle(getString(R.string.select_courier))

    // Injection has to come first: attachPresenterView and everything after it read the injected
    // presenter and carrierIcons.
    initViewModel()
    attachPresenterView()

    // Must run before setupViews, which reads presenter.carriers for the section index and the
    // combined list.
    loadRecommendedCarriers()
    setupViews()
  }

  override fun onCreateOptionsMenu(menu: Menu?): Boolean {
    menuInflater.inflate(R.menu.select_carrier_menu, menu)
    return true
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    return when(item.itemId) {
      android.R.id.home -> {
        close()
        true
      }
      R.id.itemSearch -> {
        showSearch()
        true
      }
      else -> super.onOptionsItemSelected(item)
    }

  }

  /**
   * If the extra is absent, presenter.carriers keeps whatever value it already had;
   * decodeFromString throws on JSON it cannot parse.
   */
  private fun loadRecommendedCarriers() {
    intent.getStringExtra(EXTRA_RECOMMENDED_CARRIERS)?.let {
      presenter.carriers = Json.decodeFromString<ArrayList<Carrier>>(it)
    }
  }

  private fun setupViews() {
    tilSearch = findViewById(R.id.tilSearch)
    etSearch = findViewById(R.id.etSearch)
    etSearch.addTextChangedListener(object: TextWatcher {
      override fun afterTextChanged(s: Editable) {}

      override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) { }

      // Each change rebuilds the list from sortedCarriers only, so recommended entries are hidden
      // while searching, with section index 0; e.g. typing "Ex" matches a title "express", since
      // both sides are lowercased.
      override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        val filteredList = ArrayList<Carrier>()
        for (carrier in presenter.sortedCarriers) {
          if (carrier.title.lowercase().contains(s.toString().lowercase())) {
            filteredList.add(carrier)
          }
        }

        adapter.updateCarriers(filteredList, 0)
        // The end icon clears the text (see showSearch); its tint is gray when the field is empty
        // and red otherwise.
        if (s.isEmpty()) {
          setEndIconGray()
        } else {
          setEndIconRed()
        }
      }

    })

    // RecyclerView
    recyclerView = findViewById(R.id.recyclerView)
    val layoutManager = LinearLayoutManager(applicationContext)
    recyclerView.layoutManager = layoutManager
    recyclerView.addItemDecoration(
      DividerDecoration(
        this,
        R.drawable.div_carrier_list
      )
    )

    // RecyclerView > adapter
    val sectionIndex: Int = presenter.carriers?.size ?: 0
    adapter = CarrierAdapter(object : CarrierSelectionListener {
      override fun onCarrierSelected(carrier: Carrier) {
        returnSelectedCarrier(carrier)
      }
    }, buildCarrierList(), sectionIndex, this, carrierIcons)

    recyclerView.adapter = adapter
  }

  private fun initViewModel() {
    getAppContainer()!!.apply {
      initialize()
      mainComponent().injectSelectCarrier(this@SelectCarrierActivity)
    }
  }

  /**
   * Serialized with kotlinx Json, so the caller reads EXTRA_CARRIER and decodes it as a Carrier.
   */
  private fun returnSelectedCarrier(carrier: Carrier) {
    val jsonCarrier = Json.encodeToString(carrier)

    val intent = Intent()
    intent.putExtra(EXTRA_CARRIER, jsonCarrier)
    setResult(
      Activity.RESULT_OK,
      intent
    )
    finish()
  }


  // ---- ---- ----
  // PRIVATE logic
  // ---- ---- ----

  // Recommended carriers first, followed by all carriers
  private fun buildCarrierList(): ArrayList<Carrier> {
    // Returns a new list on each call; a carrier present in both sources appears twice.
    return arrayListOf<Carrier>().apply {
      presenter.carriers?.let { addAll(it) }
      addAll(presenter.sortedCarriers)
    }
  }

  private fun showSearch() {
    tilSearch.visibility = View.VISIBLE

    // Listeners are set again on each call to showSearch, replacing the previous ones.
    tilSearch.setStartIconOnClickListener {
      resetSearch()
    }

    tilSearch.setEndIconOnClickListener {
      etSearch.setText("")
    }

    // Switches to the sorted-only list right away, but only when recommended carriers exist, since
    // otherwise the list already holds just sortedCarriers.
    presenter.carriers?.let {
      adapter.updateCarriers(presenter.sortedCarriers, 0)
    }

    etSearch.requestFocus()
    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.showSoftInput(etSearch, InputMethodManager.SHOW_IMPLICIT)
  }

  private fun resetSearch() {
    tilSearch.visibility = View.GONE
    // Clearing the text fires the watcher, which sets the sorted list with section 0; the update
    // below must come after it so the combined list is what remains.
    etSearch.setText("")
    presenter.carriers?.let {
      adapter.updateCarriers(buildCarrierList(), it.size)
    }
    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(etSearch.windowToken, 0)
  }

  private fun setEndIconGray() {
    tilSearch.setEndIconTintList(ContextCompat.getColorStateList(this, R.color.gray))
  }

  private fun setEndIconRed() {
    tilSearch.setEndIconTintList(ContextCompat.getColorStateList(this, R.color.close_tint_red))
  }

  private fun close() {
    finish()
  }

  private fun setActionBarTitle(title: String) {
    supportActionBar!!.setTitle(title)
  }

  // ---- ---- ----
  // Static
  // ---- ---- ----

  companion object {

    /**
     * Read in loadRecommendedCarriers as a JSON array of Carrier.
     */
    private const val EXTRA_RECOMMENDED_CARRIERS = "EXTRA_RECOMMENDED_CARRIERS"
    /**
     * Public so the caller can read the chosen carrier from the result intent.
     */
    const val EXTRA_CARRIER = "EXTRA_CARRIER"

  }
}
