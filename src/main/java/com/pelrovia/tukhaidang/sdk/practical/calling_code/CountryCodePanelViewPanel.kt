/*
 * Builds, filters and shows a list of countries with their calling codes, grouped by first letter,
 * and reports the row the user taps. initView binds an adapter over mList and fills the full set
 * once from the device's available locales. After that, typing or the search action rebuilds mList
 * from that set. Both paths go through onSorted, which sorts the entries, marks where each letter
 * group starts in mLast and sets the floating letter. onConvert reads those marks when it draws
 * rows. mCurrentCountryCode must be set before initView runs to get the initial scroll position.
 */
package com.pelrovia.tukhaidang.sdk.practical.calling_code

import android.content.Context
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.KeyboardUtils
import com.pelrovia.tukhaidang.sdk.R
import com.pelrovia.tukhaidang.sdk.core.element.EditTextWithDelete
import com.pelrovia.tukhaidang.sdk.core.element.abs_view_panel.AbsViewPanel
import com.pelrovia.tukhaidang.sdk.core.practical.JssSpannableString
import com.pelrovia.tukhaidang.sdk.core.practical.listview_adapter.CommonListviewAdapter
import com.pelrovia.tukhaidang.sdk.core.practical.listview_adapter.ListviewViewHolder
import com.pelrovia.tukhaidang.sdk.pool.TuhDangScrip
import com.pelrovia.tukhaidang.sdk.practical.PinyinConverter
import java.util.Locale

class CountryCodePanelViewPanel(context: Context,mParentView: ViewGroup):AbsViewPanel(context,mParentView), AdapterView.OnItemClickListener{
    companion object{
        private const val TAG="CountryCodePanelViewHol"
    }
    private var mAnchor: View? = null
    private var mLetterText: TextView? = null
    private var mSearchTv: EditTextWithDelete? = null
    private var mCountryList: ListView? = null
    private val mCountryCodeLs = mutableSetOf<CountryCodingV2>()
    private var mAdapter:CommonListviewAdapter<CountryCodingV2>? = null
    private val mList = mutableListOf<CountryCodingV2>()
    var callback: ((CountryCodingV2) -> Unit)? = null
    var mCurrentCountryCode: CountryCodingV2?=null
    var isAutoDis=true
    var anchorHeight=0
   /**
    * Each related keyword is passed to first(...) of the spannable name with the line colour. The
    * code and name use that colour when the row's code equals the current country's code. A row
    * shows its own letter only when it opens a group and is not row 0, because mLetterText shows
    * row 0's letter.
    */
   private fun onConvert(viewHolder: ListviewViewHolder?, item: CountryCodingV2?, position: Int){
       //赋值
       val countryName = JssSpannableString(mContext, item?.countryName?:"")
       item?.relatedKeyWord?.let {
           for (s in it){
               countryName.first(s).textColor(R.color.tuh_dang_cs_line)
           }
       }

       viewHolder?.setText(R.id.tv_name,countryName)?.
               setText(R.id.tv_code,item?.onCode)?.
               setText(R.id.iv_flag_tv,item?.flagUnicode)?.
               setText(R.id.mLeText,item?.onFirstLetter)?.

               setTextColor(R.id.tv_code,
                       ContextCompat.getColor(
                               mContext,
                               if(item?.code ==mCurrentCountryCode?.code) R.color.tuh_dang_cs_line else R.color.tuh_dang_white))
               ?.setTextColor(R.id.tv_name,
                       ContextCompat.getColor(
                               mContext,
                               if(item?.code ==mCurrentCountryCode?.code) R.color.tuh_dang_cs_line else R.color.tuh_dang_white))
               ?.setVisible(R.id.mLeText,item?.mLast!=null&&position>0)
    }
    /**
     * Only locales for which JCountryUtils gives a non-empty code are kept, with the country name
     * stored in both the app locale and US English. The set keeps entries that are equal under
     * CountryCodingV2's equality only once. mList is appended to and not cleared. If anything
     * throws inside the loop, mList stays as it was and the catch in initView handles the error.
     */
    private fun onParseList(){
        mCountryCodeLs.clear()
        val locales = Locale.getAvailableLocales()
        locales.forEach ForEach@{
            val phoneCode = JCountryUtils.getCountryCodeByLanguage(it)?:""
            val countryNameVI=it.getDisplayCountry(TuhDangScrip.locale())
            val countryNameEN=it.getDisplayCountry(Locale.US)
            if(phoneCode==""){
               return@ForEach
            }
            mCountryCodeLs.add(CountryCodingV2(phoneCode,it.country,countryNameEN,countryNameVI).apply {
                firstLetter=PinyinConverter.onConverter(countryName.trim().toString())[0].toString()
            }
            )
        }
        mList.addAll(onSorted(mCountryCodeLs))
        Log.d(TAG, "onParseList: "+mList.size)
        mAdapter?.notifyDataSetChanged()
    }
   /**
    * Every entry in the full set gets the trimmed key as keyWord before compared checks it, so the
    * keyword state lives on the shared entries. The matches are re-sorted and regrouped into the
    * same mList instance that the adapter holds.
    */
   private fun onSearch(){
       val key=(mSearchTv?.textString?:"").trim()
       Log.d(TAG, "onSearch: "+key)
        mList.clear()
        val lts=mutableListOf<CountryCodingV2>()
       mCountryCodeLs.forEach{
           it.keyWord=key
           if(it.compared(key)){
               lts.add(it)
           }
       }
       mList.addAll(onSorted(lts))
       Log.d(TAG, "onSearch: "+mList.size)
       mAdapter?.notifyDataSetChanged()
    }
   /**
    * The method sorts a copy, so the caller's collection keeps its order.
    */
   private fun onSorted(mCountryCodeLs: Collection<CountryCodingV2>):Collection<CountryCodingV2>{
       val lc = mutableListOf<CountryCodingV2>()
       lc.addAll(mCountryCodeLs)
        if(lc.isNotEmpty()&&lc.size>1){

               lc.sortBy{ it.firstLetter }
        }

        // An entry whose letter differs from the current group's opening entry starts a new group,
        // and its mLast points to itself. Every other entry gets mLast cleared. For the letters A,
        // A, B, the first A and the B are marked and the second A is not.
        var groupStart: CountryCodingV2? = null
        for (entry in lc){
            val letter = entry.onFirstLetter
            val groupLetter = groupStart?.onFirstLetter?:""
            if (letter!=groupLetter) {
                entry.mLast=entry
                groupStart=entry
            }else{
                // A mark left from an earlier list (a search) is cleared
                entry.mLast=null
            }
        }

        // The floating letter shows the first entry's letter only if that entry opened a group. It
        // is hidden when the result is empty.
        if(lc.isNotEmpty()) {
            val first=lc[0]
            if (first.mLast!=null){
                mLetterText?.visibility=View.VISIBLE
                mLetterText?.text=first.onFirstLetter
            }else{
                mLetterText?.visibility=View.GONE
            }
        }else{
            mLetterText?.visibility=View.GONE
        }

        return lc
    }
    override fun getLayoutId()=R.layout.tuh_dang_dialog_country_picker

    override fun initView() {
        // Only in portrait is the panel cut to half the screen height, and only there does a tap
        // on the mask close everything through removeAllFromParent.
        if (!TuhDangScrip.gameScreenIsLandscape()){
            mContentView?.findViewById<View>(R.id.mPanelS)?.apply {
                layoutParams.height= (TuhDangScrip.onScreenHeight()*0.5f).toInt()
                layoutParams=layoutParams
            }
            mContentView?.findViewById<View>(R.id.mMask)?.setOnClickListener {
                Log.d("CountryCodePanel","11111")
                removeAllFromParent()
            }
        }

        mAnchor = mContentView?.findViewById(R.id.mAnchor)
        mLetterText = mContentView?.findViewById<TextView>(R.id.mLetterText)
        mLetterText?.visibility=View.GONE
        mSearchTv = mContentView?.findViewById(R.id.mSearchTv)
        mCountryList = mContentView?.findViewById(R.id.rv_country)
        // The adapter keeps this mList instance, so the other methods change the list in place and
        // then notify.
        mAdapter = object :CommonListviewAdapter<CountryCodingV2>(mContext, R.layout.tuh_dang_item_country,mList){
            override fun convert(viewHolder: ListviewViewHolder?, item: CountryCodingV2?, position: Int) {
                onConvert(viewHolder,item,position)
            }

        }
        mCountryList?.adapter=mAdapter
        // Search runs after every text change, and again on the IME search action after the
        // keyboard is hidden.
        mSearchTv?.imeOptions=EditorInfo.IME_FLAG_NO_FULLSCREEN or EditorInfo.IME_ACTION_SEARCH
        mSearchTv?.setOnAfterTextChanged {
            onSearch()
        }
        mSearchTv?.setOnEditorActionListener{v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                mSearchTv?.let { KeyboardUtils.hideSoftInput(it) }
                onSearch()
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }
       try {
           onParseList()
           // This counts rows until one has the current code. For example, a match on the third
           // row gives i = 2, and with no match i ends at mList.size.
           var i=0
           for (code in mList){

               if(code.code ==mCurrentCountryCode?.code){
                   break
               }else{
                   i++
               }
           }

           mCountryList?.setSelection(i)
       }catch (e:Exception){
           e.printStackTrace()
       }

        mCountryList?.onItemClickListener=this
        mCountryList?.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScrollStateChanged(absListView: AbsListView, scrollState: Int) {}
            // The floating letter follows the top row. It is skipped when nothing is visible.
            override fun onScroll(absListView: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
                if (visibleItemCount > 0) {
                    val item= mAdapter?.getItem(firstVisibleItem)

                    mLetterText?.text = item?.onFirstLetter

                }
            }
        })
    }

    /**
     * The panel fills its parent in both directions, whatever size the base class chooses.
     */
    override fun layoutParams(): FrameLayout.LayoutParams {
        val params = super.layoutParams()
        params.width=ViewGroup.LayoutParams.MATCH_PARENT
        params.height=ViewGroup.LayoutParams.MATCH_PARENT
        return  params
    }

    /**
     * position indexes mList, which holds exactly the rows the adapter shows.
     */
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
      callback?.invoke(mList[position])
        if(isAutoDis){
            removeFromParent()
        }
    }

    fun onKeyboardHeightChange(height: Int) {

    }
    /**
     * mAnchor is resized to the given status bar height. The popup calls this from onShow.
     */
    fun onStatusBar(mStatusBarHeight:Int){
        mAnchor?.apply {
            layoutParams.height=mStatusBarHeight
            layoutParams=layoutParams
        }
    }
}
