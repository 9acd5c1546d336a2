package com.quadenix.stuner.app.pantallas
