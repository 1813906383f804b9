/*
 * Feeds ViewPager2 a list of fragments built in advance. createFragment returns the stored
 * instance for a position instead of making a new one, and the item count is the list size. addAll
 * replaces the contents: each old fragment is removed from the host's child fragment manager with
 * commitNow, then the list is refilled and the pager is told that all data changed.
 */
package com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

class ViewPagerAdapter(private val host: Fragment) :
    FragmentStateAdapter(
        host
    ) {
    private val mLs = mutableListOf<Fragment>()

    private fun removeAllFragments() {
        if (mLs.isEmpty()) {
            return
        }
        // Loops over a copy because mLs is changed inside the loop.
        for (fragment in mLs.toList()) {
            mLs.remove(fragment)
            removeFragmentInternal(fragment)
        }
        mLs.clear()
    }

    private fun removeFragmentInternal(fragment: Fragment) {
        val transaction =
            host.childFragmentManager.beginTransaction()
        transaction.remove(fragment)
        transaction.commitNow()
    }

    fun addAll(ls: Collection<Fragment>) {
        removeAllFragments()
        this.mLs.addAll(ls)
        notifyDataSetChanged()
    }

    override fun createFragment(position: Int): Fragment {
        return mLs[position]
    }

    override fun getItemCount(): Int {
        return mLs.size
    }
}
