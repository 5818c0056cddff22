package inapp.model

import model.Border

/**
 * What an image is drawn with as it loads: its border, handed with the density scale to
 * RoundedBorderTransformation (OrientationUtils.loadImage/loadGif). The image builder reads it
 * from ImageStyle.imageBorder.
 */
typealias ImageBorder = Border?
