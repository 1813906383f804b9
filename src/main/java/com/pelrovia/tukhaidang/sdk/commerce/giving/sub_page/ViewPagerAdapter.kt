package com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

class ViewPagerAdapter(private val fm: Fragment) :
    FragmentStateAdapter(
        (fm)
    ) {
    private val mLs = mutableListOf<Fragment>()

    /**
     * Iterates over a copy because mLs is changed inside the loop. commitNow removes the old
     * fragments at once, before the new list is added.
     */
    private fun removeAllFragments() {
        if (mLs.isEmpty()) {
            return
        }
        for (subFmb in mLs.toList()) {
            mLs.remove(subFmb)
            removeFragmentInternal(subFmb)
        }
        mLs.clear()
    }

    private fun removeFragmentInternal(subFmb: Fragment) {
        val transaction =
            fm.childFragmentManager.beginTransaction()
        transaction.remove(subFmb)
        transaction.commitNow()
    }

    fun addAll(ls: Collection<Fragment>) {
        removeAllFragments()
        this.mLs.addAll(ls)
        notifyDataSetChanged()
    }

    override fun createFragment(position: Int): Fragment {
        // Returns the stored instance rather than creating a new one.
        return mLs[position]
    }

    override fun getItemCount(): Int {
        return mLs.size
    }
}
