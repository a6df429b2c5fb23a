// Stand-in for the AMP context the player script reads: the screen size in pixels.
window.context = {initialLayoutRect: {width: %1$d, height: %2$d}};
