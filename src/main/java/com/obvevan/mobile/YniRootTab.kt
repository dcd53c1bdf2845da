/*
 * Root tabs; a module spec names one as its group.
 */
package com.obvevan.mobile

enum class YniRootTab { CHATS, SOCIAL, CREATE, DISCOVER, ME }
