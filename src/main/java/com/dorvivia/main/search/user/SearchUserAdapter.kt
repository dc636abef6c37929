/*
 * Turns user search results into list rows: onCreateViewHolder inflates one row layout per item
 * and wraps it in UserViewHolder, which the base adapter then asks to bind each BeanSearchUser.
 * Binding fills the avatar, nickname and signature, and uses fallbacks when the bean's fields are
 * null.
 */
package com.dorvivia.main.search.user

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.dorvivia.base.AppContext
import com.dorvivia.base.adapter.BaseRecyclerAdapter
import com.dorvivia.base.adapter.BaseViewHolder
import com.dorvivia.base.utils.ImageLoader
import com.dorvivia.main.bean.BeanSearchUser
import com.shierke.shangzuo.R

class SearchUserAdapter(context: Context) : BaseRecyclerAdapter<BeanSearchUser>(context) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<BeanSearchUser> {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val itemView = inflater.inflate(R.layout.main_item_search_user_list, parent, false)
        return SearchUserAdapter.UserViewHolder(context, itemView)
    }

    private class UserViewHolder(context: Context, itemView: View) : BaseViewHolder<BeanSearchUser>(context, itemView) {

        /**
         * The view references are nullable, so binding skips any of these views that the row
         * layout lacks.
         */
        private var itemViewAvatar: ImageView? = itemView.findViewById(R.id.iv_item_user_avatar)
        private var itemViewName: TextView? = itemView.findViewById(R.id.tv_item_user_name)
        private var itemViewSignature: TextView? = itemView.findViewById(R.id.tv_item_user_signature)

        override fun bindData(data: BeanSearchUser, position: Int) {
            ImageLoader.load(this.getContext(), itemViewAvatar, data.photo, 60)
            // A null nickname is shown as an empty name, which still overwrites the text left in a
            // recycled row. A null signature shows the localized not-set string instead.
            itemViewName?.text = data.nickname ?: ""
            itemViewSignature?.text = data.signature ?: AppContext.getString(R.string.profile_info_signature_not_set)
        }
    }
}
