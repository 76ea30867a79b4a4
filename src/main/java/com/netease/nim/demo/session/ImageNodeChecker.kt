/*
 * Reports whether a commonmark node tree holds an Image; the flag is reset on each call, so one
 * checker can be reused.
 */
package com.netease.nim.demo.session

import org.commonmark.node.AbstractVisitor
import org.commonmark.node.Image
import org.commonmark.node.Node

class ImageNodeChecker : AbstractVisitor() {

    private var containsImage = false

    fun containsImage(node: Node): Boolean {
        containsImage = false
        node.accept(this)
        return containsImage
    }

    override fun visit(image: Image) {
        containsImage = true
    }
}
