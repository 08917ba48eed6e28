package com.zalrivel.hkapp

import com.facebook.react.ReactActivity

class MainActivity : ReactActivity()
