package com.renrato.nova.sdk.api
