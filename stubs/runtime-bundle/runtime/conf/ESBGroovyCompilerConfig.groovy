// Stand-in runtime Groovy compiler settings
