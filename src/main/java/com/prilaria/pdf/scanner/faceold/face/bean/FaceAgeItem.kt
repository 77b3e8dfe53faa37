package com.prilaria.pdf.scanner.faceold.face.bean

/**
 * One age in the age chooser; isChoose marks the chosen one.
 */
class FaceAgeItem(var age: Int, var isChoose: Boolean)
