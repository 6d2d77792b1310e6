/*
 * Shows one pair of drugs side by side, an expensive one and its analog, each with an image loaded
 * from assets, a name and a price in rubles. The companion factory packs a Comparsion into the
 * argument bundle and hands the click listener straight to the instance. onCreate copies the
 * bundle into fields, and onCreateView then binds those fields into the inflated layout. Tapping
 * either half passes that side's name to the listener. The listener is held only in a field, so it
 * is not part of the saved arguments.
 */
package ru.weltedex.analogilekarstv.offline.ui.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import ru.weltedex.analogilekarstv.offline.R
import ru.weltedex.analogilekarstv.offline.extensions.loadDrawableFromAssets
import ru.weltedex.analogilekarstv.offline.model.Comparsion
import ru.weltedex.analogilekarstv.offline.protocol.ComparsionClickListener

class ComparsionFragment : Fragment() {
    /**
     * Stays null until setComparsionClickListener runs; the safe calls in initListener then make
     * taps do nothing.
     */
    private var comparsionClickListener: ComparsionClickListener? = null
    private var expensiveImage: String? = null
    private var expensiveName: String? = null
    /**
     * Bundle.getInt returns 0 for a missing key, so a cost is null only when there was no
     * arguments bundle at all; the price text then reads "null ₽".
     */
    private var expensiveCost: Int? = null
    private var analogImage: String? = null
    private var analogName: String? = null
    private var analogCost: Int? = null


    fun setComparsionClickListener(comparsionClickListener: ComparsionClickListener) {
        this.comparsionClickListener = comparsionClickListener
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // onCreate runs before onCreateView, so the fields are filled before initView reads them.
        initArguments()
    }

    private fun initArguments() {
        val args = arguments
        // With no arguments every field stays null, and the name views show empty text because
        // setting null text on a TextView clears it.
        if (args != null) {
            expensiveImage = args.getString(BUNDLE_EXPENSIVE_IMAGE)
            expensiveName = args.getString(BUNDLE_EXPENSIVE_NAME)
            expensiveCost = args.getInt(BUNDLE_EXPENSIVE_COST)
            analogImage = args.getString(BUNDLE_ANALOG_IMAGE)
            analogName = args.getString(BUNDLE_ANALOG_NAME)
            analogCost = args.getInt(BUNDLE_ANALOG_COST)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val view = inflater.inflate(R.layout.item_comparsion, container, false)
        initView(view)
        return view
    }

    private fun initView(view: View) {
        initExpensiveView(view)
        initAnalogView(view)
        initListener(view)
    }

    private fun initExpensiveView(view: View) {
        val image = view.findViewById<ImageView>(R.id.expensive_image)
        val name = view.findViewById<TextView>(R.id.expensive_name)
        val cost = view.findViewById<TextView>(R.id.expensive_cost)
        // context is null only while the fragment is detached, and setImageDrawable(null) then
        // clears the image.
        image.setImageDrawable(
                context?.loadDrawableFromAssets(expensiveImage)
        )
        name.text = expensiveName
        // A cost of 350 renders as "350 ₽".
        cost.text = "$expensiveCost ₽"
    }

    private fun initAnalogView(view: View) {
        val image = view.findViewById<ImageView>(R.id.analog_image)
        val name = view.findViewById<TextView>(R.id.analog_name)
        val cost = view.findViewById<TextView>(R.id.analog_cost)
        image.setImageDrawable(
                context?.loadDrawableFromAssets(analogImage)
        )
        name.text = analogName
        cost.text = "$analogCost ₽"
    }

    private fun initListener(view: View) {
        val expensiveLayout = view.findViewById<FrameLayout>(R.id.expensive_view)
        val analogLayout = view.findViewById<FrameLayout>(R.id.analog_view)
        // The listener receives the drug name, not an ID; a null name or an unset listener makes
        // the tap a no-op.
        expensiveLayout.setOnClickListener { expensiveName?.let { comparsionClickListener?.onClick(it) } }
        analogLayout.setOnClickListener { analogName?.let { comparsionClickListener?.onClick(it) } }
    }

    companion object {

        private const val BUNDLE_ID = "bundle_id"

        private const val BUNDLE_EXPENSIVE_IMAGE = "bundle_expensive_image"
        private const val BUNDLE_EXPENSIVE_NAME = "bundle_expensive_name"
        private const val BUNDLE_EXPENSIVE_COST = "bundle_expensive_cost"
        private const val BUNDLE_EXPENSIVE_ID = "bundle_expensive_id"

        private const val BUNDLE_ANALOG_IMAGE = "bundle_analog_image"
        private const val BUNDLE_ANALOG_NAME = "bundle_analog_name"
        private const val BUNDLE_ANALOG_COST = "bundle_analog_cost"
        private const val BUNDLE_ANALOG_ID = "bundle_analog_id"

        /**
         * Fragment.instantiate creates the instance by class name through the public no-argument
         * constructor.
         */
        fun instantiateWithArgs(context: Context, comparsion: Comparsion, comparsionClickListener: ComparsionClickListener): ComparsionFragment {
            val fragment = instantiate(context, ComparsionFragment::class.java.name) as ComparsionFragment
            val args = Bundle()
            args.putInt(BUNDLE_ID, comparsion.id)
            args.putString(BUNDLE_EXPENSIVE_IMAGE, comparsion.expensiveImage)
            args.putString(BUNDLE_EXPENSIVE_NAME, comparsion.expensiveName)
            args.putInt(BUNDLE_EXPENSIVE_COST, comparsion.expensiveCost)
            args.putInt(BUNDLE_EXPENSIVE_ID, comparsion.expensiveID)
            args.putString(BUNDLE_ANALOG_IMAGE, comparsion.analogImage)
            args.putString(BUNDLE_ANALOG_NAME, comparsion.analogName)
            args.putInt(BUNDLE_ANALOG_COST, comparsion.analogCost)
            args.putInt(BUNDLE_ANALOG_ID, comparsion.analogID)
            fragment.setComparsionClickListener(comparsionClickListener)

            // Arguments must be attached before the fragment is added, because onCreate reads
            // them.
            fragment.arguments = args

            return fragment
        }
    }
}
