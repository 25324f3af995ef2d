/*
 * Declares an empty package-private class with no declared members.
 */
package com.velnemex.prosehat.adapter;

class OrderListViewHolder_  {

}
